/*
 * Declares accessors for a share File and a DefaultShareDelegate.Token.
 */
package app.share.jsbridge;

import java.io.File;

public class ShareFileConfig {
    public File getShareFile() {
        throw null;
    }

    public DefaultShareDelegate.Token getToken() {
        throw null;
    }

}
