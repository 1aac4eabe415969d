/*
 * Checks that with a budget of 1024 bytes the resource cache drops a sprite not used in the
 * current frame when newer sprites need room. Main_0 loads a.png, sets f1 and waits for go; then
 * it loads b.png and c.png and sets f2. The test reads the MemoryTracker and the Sprite cache by
 * reflection under the Clock lock, once after each step.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

public class MemoryCacheTest {
    /**
     * Reads a private static field by reflection.
     */
    static Object get(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static ScriptFile.Fn load(ScriptFile.Fn f, String name) {
        return f.key(name).str("/" + name + ".png").bool(true).call(-136516174, 2).storeGlobal();
    }

    @Test
    public void aSmallBudgetReleasesResourcesNotUsedThisFrame() throws Exception {
        // A 16 by 16 ARGB image costs 16 * 16 * 4 = 1024 bytes, which is exactly the budget.
        for (String n : new String[] {"a", "b", "c"}) ScriptFile.writeResource("/" + n + ".png", Art.solid(16, 16, 0));
        ScriptFile m = new ScriptFile();
        // BasicMemory 1 gives the budget of 1024 asserted below.
        m.function("Construct_0").key("PerSecondFrame").num(50).storeGlobal().key("BasicMemory").num(1).storeGlobal().ret();
        ScriptFile.Fn f = load(m.function("Main_0").call(477813502, 0).op(9, 0), "a").key("f1").bool(true).storeGlobal();
        int loop = f.here();
        // Waits frame by frame until the test sets go.
        f.call(1252859529, 0).op(9, 0).loadGlobal("go").jump(15, loop);
        load(load(f, "b"), "c").key("f2").bool(true).storeGlobal();
        f.call(1252859529, 0).op(9, 0).jump(16, f.here() - 3);
        Game.start(m);
        Game.await("f1");
        Sprite a;
        int used;
        // Read under the Clock lock so that no frame changes the sprite or the count between the
        // two reads.
        synchronized (Clock.getLock()) {
            a = ((ResourceRef) Variables.getObject("a")).getResource();
            used = (Integer) get(MemoryTracker.class, "used");
        }
        assertEquals(1024, (int) (Integer) get(MemoryTracker.class, "budget"));
        // More than the one sprite is already charged at this point.
        assertTrue(used > 1024);
        assertEquals(1024, a.getMemorySize());
        Variables.setBool("go", true);
        Game.await("f2");
        synchronized (Clock.getLock()) {
            ResourceCache cache = (ResourceCache) get(Sprite.class, "cache");
            // a's cache entry and its image are both gone, while b keeps its image.
            assertNull(cache.get("/a.png"));
            Field image = Sprite.class.getDeclaredField("image");
            image.setAccessible(true);
            assertNull(image.get(a));
            assertNotNull(image.get(cache.get("/b.png")));
            assertNotNull(cache.get("/c.png"));
            // a is given back, b and c are charged; the screen reserved to decode each is not
            assertEquals(used - 1024 + 2 * 1024, (int) (Integer) get(MemoryTracker.class, "used"));
        }
    }
}
