/*
 * Base for API replies that carry a status code and a message. A reply counts as successful only
 * when status equals SUCCESS, which is 200.
 */
package in.velletec.app.mclientpro.network;

public class Response {

    public static int MISSING_PARAMETER = 403;

    public static int FAILED = 201;
    public static int AUTHFAILED_NOTACTIVATE = 202;
    public static int AUTHFAILED_ACTIVATIONEXP = 203;
    public static int AUTHFAILED_ACTIVATIONBLOCKED = 204;

    public static int REGISTERATION_FAILED_ALREADY = 205;
    public static int USERCREATE_FAILED_USERMAX = 206;
    public static int ALREADY_HAVE_COMPANYID = 207;
    public static int ALREADY_HAVE_COMPANYNAME = 208;
    public static int SOME_OF_DATAS_NOT_UPLOAD = 209;
    public static int APPLICATION_UPDATION = 300;

    public int SUCCESS = 200;

    public int NO_NETWORK = 404;

    /**
     * Starts at 404 with a network-error message, so an object Gson fills from a body without
     * status still reports failure.
     */
    public int status = NO_NETWORK;
    public String message = "Network Error";

    public boolean isSuccess(){
        if(status == SUCCESS)
            return true;

        return false;

    }

}
