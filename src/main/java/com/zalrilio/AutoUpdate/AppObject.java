/*
 * Holds one application's name, local and server code-base locations, local and server version
 * numbers, and an update-required flag. Equality and hashing use only the name, so two records
 * with different versions or paths count as the same application.
 */
package com.zalrilio.AutoUpdate;

public class AppObject {
    private String appName;
    private String localCodeBase;
    private String serverCodeBase;
    private VersionNo localVersion;
    private VersionNo serverVersion;
    private boolean updateRequired;

    /**
     * The local and server versions start as two VersionNo objects built from the same string.
     * setServerVersionNo can replace the server one later.
     */
    public AppObject(String appName, String localCodeBase, String serverCodeBase,
                     String versionNo,
                     boolean updateRequire) {
        this.appName = appName;
        this.localCodeBase = localCodeBase;
        this.serverCodeBase = serverCodeBase;
        localVersion = new VersionNo(versionNo);
        serverVersion = new VersionNo(versionNo);
        updateRequired = updateRequire;
    }

    public String getAppName() {
        return appName;
    }

    public String getLocalCodeBase() {
        return localCodeBase;
    }

    public String getServerCodeBase() {
        return serverCodeBase;
    }

    public VersionNo getLocalVersion() {
        return localVersion;
    }

    public VersionNo getServerVersion() {
        return serverVersion;
    }

    public boolean needUpdate() {
        return updateRequired;
    }

    public void setLocalVersionNo(VersionNo ver) {
        localVersion = ver;
    }

    public void setServerVersionNo(VersionNo ver) {
        serverVersion = ver;
    }

    /**
     * Gives the name and the local version only, joined by " version ".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(appName).append(" version ").append(localVersion.toString());
        return buff.toString();
    }

    /**
     * Two records are equal when their names are equal or both null. Paths, versions and the flag
     * are ignored, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof AppObject) {
            String otherName = ((AppObject)obj).getAppName();
            if (appName == null ? otherName == null : appName.equals(otherName)) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return false;
        }
    }

    public int hashCode() {
        return appName.hashCode();
    }
}
