package unnamed;

/**
 * Used to define an Easing function.
 */
public interface Easing
{
    /**
     * The linear progress of the easing as a value between 0.0 and 1.0
     */
    public float getProgress();


    /**
     * Used to determine when the animation is complete.
     *
     * @return <b>true</b> when the animation is complete otherwise <b>false</b>
     */
    public boolean isFinished();

    /**
     * The animation function of the easing defined by one tick
     *
     * @param input The current elapsed animation time as a percentage between
     *              0.0 and 1.0
     * @return The result of the easing function at this input location
     */
    public float getInterpolation(float input);

}
