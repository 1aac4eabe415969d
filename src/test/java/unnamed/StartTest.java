/*
 * Starts a script that, every frame, passes 255, 0, 0 to one built-in and a 1000 by 1000 box from
 * the origin to another, marks drawn and loops. The screen's centre must then be red whatever the
 * screen size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void mainScriptDrawsOnThePhoneScreen() throws Exception {
        ScriptFile main = new ScriptFile();
        main.function("Construct_0").key("PerSecondFrame").num(20).storeGlobal().ret();
        ScriptFile.Fn loop = main.function("Main_0");
        loop.num(255).num(0).num(0).call(-371755115, 3).op(9, 0)
            .num(0).num(0).num(1000).num(1000).call(-618663940, 4).op(9, 0)
            .key("drawn").bool(true).storeGlobal()
            .call(1252859529, 0).op(9, 0)
            .jump(16, 0);
        Game.start(main);
        Game.await("drawn");
        Thread.sleep(300);
        int w = Variables.getInt("ScreenW"), h = Variables.getInt("ScreenH");
        assertEquals(0xff0000, Game.pixel(w / 2, h / 2));
    }
}
