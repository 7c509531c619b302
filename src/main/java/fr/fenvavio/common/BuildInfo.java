/*
 * Holds the application's version, build number, build timestamp and device UUID as one shared
 * instance. The constructor fills these from app.properties on the classpath, or keeps the field
 * defaults if that file is absent. getVersionFormatted joins them into one display string.
 */
package fr.fenvavio.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * BuildInfo - accesseur du fichier app.properties
 *             Utilise le motif de conception singleton
 */
public class BuildInfo {

    private static BuildInfo instance;

    /**
     * Replaces the shared instance, so later getInstance calls return it; passing null makes the
     * next call build a new one.
     */
    public static void setInstance(BuildInfo buildInfo)
    {
        instance = buildInfo;
    }

    public static BuildInfo getInstance()
    {
        if(instance == null)
            instance = new BuildInfo();

        return instance;
    }

    /**
     * Initialisers run before the constructor body, so these defaults stay when the file is
     * missing, and the UUID is read from Device at construction.
     */
    protected String version = "3.6";
    protected String build = "";
    protected String uuid = Device.getUUID();
    protected String timestamp;

    public BuildInfo() {
        Properties prop = new Properties();
        String propFileName = "app.properties";

        InputStream inputStream = BuildInfo.class.getClassLoader().getResourceAsStream(propFileName);

        if (inputStream != null) {
            try (inputStream) {
                prop.load(inputStream);
                version = prop.getProperty("application.version", "3.6");
                // When the file exists but lacks this key, build becomes "Unknown" rather than the
                // empty default.
                build = prop.getProperty("application.buildnumber", "Unknown");
                timestamp = prop.getProperty("application.buildtimestamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVersionFormatted() {
        StringBuilder versionSb = new StringBuilder();

        // Without a properties file this gives "3.6 build  (null)".
        versionSb.append(getVersion()).append(" build ").append(build).append(" (").append(timestamp).append(")");

        return versionSb.toString();
    }
}
