package unnamed;

/** Test helper: holds the frame loop so that a test runs the frames one by one between its events. */
final class Frames {
    static Clock clock;

    /** Pauses the frame loop and waits for the last frame, then lets the script past waitGo. */
    static void hold() throws InterruptedException {
        Game.await("ScreenW");
        while (!(Game.display().getCurrent() instanceof Clock)) Thread.sleep(10);
        clock = (Clock) Game.display().getCurrent();
        clock.pause();
        for (int f = -1; f != Clock.now(); Thread.sleep(200)) f = Clock.now();
        Variables.setBool("go", true);
    }

    /** Runs one frame the way RepaintThread does; events given before it reach it. */
    static void step() {
        synchronized (Clock.getLock()) {
            clock.repaint();
            clock.serviceRepaints();
        }
    }

    /** Waits a frame at a time until hold() sets the global go. */
    static ScriptFile.Fn waitGo(ScriptFile.Fn fn) {
        int at = fn.here();
        return wait(fn).loadGlobal("go").jump(15, at);
    }

    static ScriptFile.Fn wait(ScriptFile.Fn fn) {
        return fn.call(1252859529, 0).op(9, 0);
    }

    static int num(String global) {
        return Variables.getInt(global);
    }
}
