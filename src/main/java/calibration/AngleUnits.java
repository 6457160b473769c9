/*
 * Holds two shared numeric constants.
 */
package calibration;

public abstract class AngleUnits {

    public static final int NONE = 0;
    /**
     * One twelfth of a degree (0.0833…°) expressed in radians.
     */
    public static final double DEG_STEP_RAD = Math.toRadians(0.08333333333333333);
}
