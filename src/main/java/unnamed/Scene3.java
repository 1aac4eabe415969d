/*
 * Scene named Scene_3 that, when made visible, starts the script named by the sceneScript
 * variable; hiding it does nothing.
 */
package unnamed;

public final class Scene3 extends SmsBridgeScene {
    public Scene3(Clock clock) {
        super(clock);
    }
    public final String getName() {
        return "Scene_3";
    }
    public final void setVisible(boolean visible) {
        if (visible) {
            start(Variables.getString("sceneScript"), 16, 32, 256);
        }
    }
}
