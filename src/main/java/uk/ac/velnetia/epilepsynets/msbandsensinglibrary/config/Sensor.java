package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config;

/**
 * Lists the band sensors the library handles, each with a display name, a numeric id and a
 * registration flag.
 */
public enum Sensor {
    ACCELEROMETER("Accelerometer", 5000, false),
    GYROSCOPE("Gyroscope", 5001, false),
    HEART_RATE("Heart Rate", 5002, false),
    GSR("GSR", 5003, false),
    SKIN_TEMP("Skin Temperature", 5004, false),
    CALORIES("Calories", 5005, false);

    private String name;
    private int id;
    private boolean isRegistered;

    Sensor(String name, int id, boolean isRegistered) {
        this.name = name;
        this.id = id;
        this.isRegistered = isRegistered;
    }

    public int getId() { return id; }
    public String getName() {
        return name;
    }
    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Enum constants are single shared instances, so this flag changes for the whole process and
     * every user of the constant.
     */
    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
}
