// Stand-in for the backend's HTTP session (cookie JSESSIONID): the AES key and IV the client gave at
// /app/initsession, the user logged in on it, and the verification code last sent in it.
package stubs.server;

final class Session {
    final String id, key, iv;
    /** The logged-in user's id; 0 before login and after logout. */
    long uid;
    /** Another login of the same user took over: requests get 9. */
    boolean kicked;
    /** The number a code went to (/app/verify or /app/user/resetpwdrequest), the code, and which request sent it. */
    String codeTel, code, codeFor;
    int codeType;

    Session(String id, String key, String iv) {
        this.id = id;
        this.key = key;
        this.iv = iv;
    }
}
