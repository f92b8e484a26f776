/*
 * Holds database connection settings, with defaults: server, user name, password and database
 * name.
 */
package in.velletec.app.mclientpro.datatypes;

public class DBAccess {
    public String DBServer = "localhost";
    public String DBUserName = "AppDbUser";
    public String DBPassword = "YOUR_DB_PASSWORD";
    public String DBName = "DB_mClientPro";
}
