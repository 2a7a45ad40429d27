// Stand-in for the Branch SDK's BranchError (see Branch): the stand-in's sessions never fail, so
// none is made; the app reads only its message.
package io.branch.referral;

public class BranchError {

    private String message;

    public String getMessage() {
        return message;
    }
}
