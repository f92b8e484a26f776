/*
 * Holds the outcome of a network call as a status code and a message. It starts as 404 with
 * "Network Error" until a caller overwrites Status and Message, and isSuccess is true only for
 * 200.
 */
package in.velletec.app.mclientpro.network;

public class Response2 {

    /**
     * The failure codes are static and shared, while SUCCESS and NO_NETWORK are per-instance
     * fields, so Status can be compared against either kind.
     */
    public static int FAILED = 201;
    public static int AUTHFAILED_NOTACTIVATE = 202;
    public static int AUTHFAILED_ACTIVATIONEXP = 203;
    public static int AUTHFAILED_ACTIVATIONBLOCKED = 204;
    public static int REGISTERATION_FAILED_ALREADY = 205;
    public static int USERCREATE_FAILED_USERMAX = 206;
    public static int ALREADY_HAVE_COMPANYID = 207;
    public static int ALREADY_HAVE_COMPANYNAME = 208;
    public static int SOME_OF_DATAS_NOT_UPLOAD = 209;
    public static int MISSING_PARAMETER = 403;

    public int SUCCESS = 200;
    public int NO_NETWORK = 404;
    public int Status = NO_NETWORK;
    public String Message = "Network Error";

    public boolean isSuccess() {
        return Status == SUCCESS;
    }
}
