/*
 * Scene named Scene_2 that, when made visible, starts the script named by the sceneScript
 * variable; hiding it does nothing.
 */
package unnamed;

public final class Scene2 extends SmsBridgeScene {
    public Scene2(Clock clock) {
        super(clock);
    }
    public final String getName() {
        return "Scene_2";
    }
    public final void setVisible(boolean visible) {
        if (visible) {
            start(Variables.getString("sceneScript"), 16, 32, 256);
        }
    }
}
