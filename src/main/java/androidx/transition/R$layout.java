/*
 * Holds static int identifiers for notification layout resources, carrying the same names and
 * values as the other R$layout class under a different package.
 */
package androidx.transition;

public final class R$layout {
    /**
     * Being private, this constructor keeps the class from being instantiated.
     */
    private R$layout() {
    }

    public static final int notification_action = 2131427515;
    public static final int notification_action_tombstone = 2131427516;
    public static final int notification_template_custom_big = 2131427524;
    public static final int notification_template_icon_group = 2131427525;
    public static final int notification_template_part_chronometer = 2131427529;
    public static final int notification_template_part_time = 2131427530;
}
