/*
 * Bridges a running script to the host: dispatch receives a function name and argument values from
 * a ScriptInstance, picks a case by the name's hash code, and passes the arguments to static
 * subsystems such as DrawQueue, Flags, Clock, SoundManager, DataStore and FixedPoint, or to the
 * Screen. Calls that produce a value write it into the one shared result object and return it, and
 * the others return null. A hash that matches no case throws ScriptException. start, pause, resume
 * and stop manage the single ScriptInstance held in script, and a restart call made from a script
 * reads that instance's stack sizes to start its successor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Exposes the script engine's host API as a set of callable functions.
 * Each function is selected by the hash code of its script-level name and
 * maps to native code that reads its arguments and returns a result.
 */
public class ScriptRunner {
    /**
     * Reused by every value-returning call, so a reference returned from dispatch is overwritten
     * by the next call and must be read or copied before dispatching again.
     */
    protected ScriptValue result;
    /**
     * Provides scene control, string lookup, resource checks and the runner that the restart call
     * goes through.
     */
    protected Screen screen;
    /**
     * Null until start first runs, which pause, resume and stop check for.
     */
    protected ScriptInstance script;

    public ScriptRunner(Screen screen) {
        // This class assigns result only here, which is why every returned value is the same
        // object.
        this.result = new ScriptValue();
        this.screen = screen;
    }

    public String getName() {
        return "Script";
    }

    /**
     * Only one script runs at a time: a live one is destroyed before the new one is created and
     * loaded.
     */
    public final void start(String path, int startFrames, int startStack, int startLocals) {
        if (this.script != null && this.script.isAlive()) {
            this.script.destroy();
        }
        this.script = ScriptInstance.create(this, startFrames, startStack, startLocals, false);
        // The field is set before loading, so this.script already names the new instance while it
        // loads.
        this.script.loadScript(path);
    }

    public final void pause() {
        // Checking the suspension state first makes a repeated pause a no-op, and resume below
        // works the same way.
        if (this.script != null && !this.script.isSuspended()) {
            this.script.suspend();
        }
    }

    public final void resume() {
        if (this.script != null && this.script.isSuspended()) {
            this.script.resume();
        }
    }

    public final void stop() {
        // A dead instance is left in place, because the field is not cleared, so pause and resume
        // still see a non-null script.
        if (this.script != null && this.script.isAlive()) {
            this.script.destroy();
        }
    }

    /**
     * Has no effect in this class.
     */
    public void setVisible(boolean visible) {
    }

    /**
     * Dispatches a named script function call to the corresponding native
     * implementation. Arguments are retrieved as {@code ScriptValue} objects
     * and the result is returned.
     */
    public ScriptValue dispatch(ScriptInstance caller, String fname, ScriptValue[] args) {
        int i;
        // Each case reads args by fixed index, so args must hold at least as many entries as that
        // case reads, or ArrayIndexOutOfBoundsException is thrown. A null return means the call
        // produces no value.
        switch (fname.hashCode()) {
            case -2110871157:
                DrawQueue.setQueueEnabled(args[0].getNumber(), args[1].isTrue());
                return null;
            case -2065682373:
                Text.setText(args[0].getNumber(), args[1].getString());
                return null;
            case -2061096091:
                // Indices follow String.substring, with the start inclusive and the end exclusive,
                // so ("hello", 1, 3) yields "el". Out-of-range indices throw
                // StringIndexOutOfBoundsException.
                this.result.setString(args[0].getString().substring(args[1].getNumber(), args[2].getNumber()));
                return this.result;
            case -2055247305:
                // Seeds Util's slot 0, the generator that the one-argument random call reads. The
                // two-argument form seeds slot args[0], which must be 0 to 4 because Util holds
                // five generators.
                Util.setDefaultSeed(args[0].getNumber());
                return null;
            case -2055247304:
                Util.setSeed(args[0].getNumber(), args[1].getNumber());
                return null;
            case -2050879850:
                this.result.setNumber(DrawQueue.getQueue());
                return this.result;
            case -2008248523:
                ((TextMovie) args[0].getObject()).setPosition(args[1].getNumber(), args[2].getNumber());
                return null;
            case -2001811379: {
                // Util.split keeps empty pieces: "a,,b" split on "," gives "a", "", "b", and "a,"
                // gives "a", "". Each piece is wrapped in a new ScriptValue.
                String[] parts = Util.split(args[0].getString(), args[1].getString());
                ObjectList list = new ObjectList(parts.length + 1);
                for (i = 0; i < parts.length; i++) {
                    list.add(new ScriptValue(parts[i]));
                }
                this.result.setArray(list);
                return this.result;
            }
            case -1966667477:
                // Reads generator slot 0. A bound of 0 returns 0 without reaching Random.nextInt,
                // and a bound of 6 gives 0 to 5.
                this.result.setNumber(Util.randomBelow(args[0].getNumber()));
                return this.result;
            case -1966667476:
                // The first argument picks the generator slot and the second is the bound, so (2,
                // 6) draws 0 to 5 from slot 2.
                this.result.setNumber(Util.randomInt(args[0].getNumber(), args[1].getNumber()));
                return this.result;
            case -1934672952:
                ((TouchButton) args[0].getObject()).draw();
                return null;
            case -1921341406:
                this.screen.setSceneEnabled(false);
                return null;
            case -1905666138:
                // The one-argument form supplies -1 where the two-argument form passes args[1].
                SoundManager.playMusic(args[0].getString(), -1);
                return null;
            case -1905666137:
                SoundManager.playMusic(args[0].getString(), args[1].getNumber());
                return null;
            case -1819965287:
                // Only an active child caller gets a flag name, and pushString maps a null name to
                // script null. Every other caller also gets null.
                if (caller.isActiveChild()) {
                    pushString(Flags.names[Flags.nextIndex()]);
                } else {
                    this.result.setNull();
                }
                return this.result;
            case -1819965286:
                // Inactive callers get boolean false here and in the next case instead of a
                // number, so the result type depends on the caller.
                if (caller.isActiveChild()) {
                    this.result.setNumber(Flags.bitMask(Flags.parseIndex(args[0].getString())));
                } else {
                    this.result.setBoolean(false);
                }
                return this.result;
            case -1819965284:
                if (caller.isActiveChild()) {
                    this.result.setNumber(Flags.bitRange(Flags.parseIndex(args[0].getString()), args[1].getNumber(), args[2].getNumber()));
                } else {
                    this.result.setBoolean(false);
                }
                return this.result;
            case -1700757819:
                ((AnimationPlayer) args[0].getObject()).setParam(args[1].getString(), args[2].getString());
                return null;
            case -1545521604: {
                AnimationPlayer anim = (AnimationPlayer) args[0].getObject();
                this.result.setBoolean(anim.advance());
                return this.result;
            }
            case -1531722680:
                // A string is parsed. Any other type is read as an integer and converted.
                if (args[0].getType() == ScriptValue.TYPESTRING) {
                    this.result.setNumber(FixedPoint.parse(args[0].getString()));
                } else {
                    this.result.setNumber(FixedPoint.fromInt(args[0].getNumber()));
                }
                return this.result;
            case -1493124240:
                this.result.setObject(new AnimationPlayer(args[0].getString(), args[1].isTrue()));
                return this.result;
            case -1320569657:
                DataStore.remove(args[0].getString());
                return null;
            case -1315400471:
                this.result.setBoolean(Util.canOpen(args[0].getString()));
                return this.result;
            // These three cases ignore their arguments and return 0.
            case -1233137423:
                this.result.setNumber(0);
                return this.result;
            case -1233136462:
                this.result.setNumber(0);
                return this.result;
            case -1233135501:
                this.result.setNumber(0);
                return this.result;
            case -1223786435: {
                // A key missing from the screen's string table comes back as script null.
                String loc = lookupString(args[0].getString());
                if (loc != null) {
                    this.result.setString(loc);
                } else {
                    this.result.setNull();
                }
                return this.result;
            }
            case -1220648455:
                // One argument drives both the scene sound and the scene flag.
                this.screen.setSceneSound(args[0].isTrue());
                this.screen.setSceneFlag(args[0].isTrue());
                return null;
            case -1175111130:
                this.result.setNumber(FixedPoint.round(args[0].getNumber()));
                return this.result;
            case -1163155950:
                // Scene state and the draw queue are reset before startScene. The same pair
                // precedes setSceneVisible, loadScene and the restart call below.
                Screen.resetScene();
                DrawQueue.reset();
                this.screen.startScene();
                return null;
            case -1149837685:
                // args[0] is an index into Variables.registers, so it must be 0 to 63. The
                // register's value, not the index, is passed on.
                DrawQueue.addClearScreen(Variables.registers[args[0].getNumber()]);
                return null;
            case -1144064034:
                this.result.setBoolean(caller.isActiveChild());
                return this.result;
            case -1143648826:
                DrawQueue.addFillArc(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            case -1135134037: {
                TextMovie tm = new TextMovie();
                tm.load(args[0].getString(), args[1].getString(), args[2].getNumber(), args[3].getNumber());
                this.result.setObject(tm);
                return this.result;
            }
            case -1045834073: {
                // The same value is written to the parsed bit and to the bit that Flags.maskOf
                // derives from it, which keeps the two in step.
                int idx = Flags.parseIndex(args[0].getString());
                boolean val = args[1].isTrue();
                Flags.setBit(idx, val);
                Flags.setBit(Flags.maskOf(idx), val);
                return null;
            }
            case -1042738811:
                // The clip covers the screen size read from the ScreenW and ScreenH globals. If
                // either global is undefined, Variables.getInt gives 0 and the clip has zero size.
                DrawQueue.addClip(0, 0, Variables.getInt("ScreenW"), Variables.getInt("ScreenH"));
                return null;
            case -903520643:
                ((AnimationPlayer) args[0].getObject()).setFrame(args[1].getNumber());
                return null;
            case -863633313:
                this.result.setBoolean(DataStore.save());
                return this.result;
            case -804281613:
                // Milliseconds since Util was initialized, truncated to int.
                this.result.setNumber(Util.elapsedMillis());
                return this.result;
            case -764115704:
                ((TouchButton) args[0].getObject()).setActive(args[1].isTrue());
                return null;
            case -691396262:
                // Operands and result are FixedPoint values, like those the parse case produces,
                // not plain integers.
                this.result.setNumber(FixedPoint.divide(args[0].getNumber(), args[1].getNumber()));
                return this.result;
            case -682736691:
                this.result.setNumber(FixedPoint.multiply(args[0].getNumber(), args[1].getNumber()));
                return this.result;
            case -618663940:
                DrawQueue.addFillRect(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            case -498610017:
                // A caller that is not an active child reads 0 instead of the clock.
                if (caller.isActiveChild()) {
                    this.result.setNumber(Clock.getTime());
                } else {
                    this.result.setNumber(0);
                }
                return this.result;
            case -455417496:
                // Splits args[0] on args[1] and rejoins the pieces with args[2], so ("a-b-c", "-",
                // "+") gives "a+b+c".
                this.result.setString(Util.join(args[0].getString(), args[1].getString(), args[2].getString()));
                return this.result;
            case -410738487:
                DrawQueue.endBuffering();
                return null;
            case -371755117:
                DrawQueue.addColor(Variables.registers[args[0].getNumber()]);
                return null;
            case -371755115:
                // packRgb does not mask its components, so each must be 0 to 255. For example,
                // (255, 128, 0) packs to 16744448, while a green of 256 would carry into the red
                // byte.
                DrawQueue.addColor(packRgb(args[0].getNumber(), args[1].getNumber(), args[2].getNumber()));
                return null;
            case -299064051:
                DrawQueue.addLine(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            case -237833651:
                this.result.setNumber(((TouchButton) args[0].getObject()).update());
                return this.result;
            case -236512321: {
                TextMovie tm = (TextMovie) args[0].getObject();
                this.result.setString(tm.getText());
                return this.result;
            }
            case -210896415:
                this.screen.endScene();
                return null;
            case -185436285: {
                // If args[1] is neither a string nor an array, the button is built with null flags.
                // An array is converted element by element through each element's string form.
                int[] flags = null;
                if (args[1].getType() == ScriptValue.TYPESTRING) {
                    flags = new int[]{Flags.parseIndex(args[1].getString())};
                }
                if (args[1].getType() == ScriptValue.TYPEARRAY) {
                    ObjectList flagList = args[1].getArray();
                    flags = new int[flagList.size()];
                    for (int i2 = 0; i2 < flagList.size(); i2++) {
                        ScriptValue flag = (ScriptValue) flagList.get(i2);
                        flags[i2] = Flags.parseIndex(flag.getString());
                    }
                }
                this.result.setObject(new TouchButton(args[0].isTrue(), flags, args[2].getString(), args[3].getNumber()));
                return this.result;
            }
            case -175776350:
                DrawQueue.addPopState();
                return null;
            case -136516174:
                this.result.setObject(new ResourceRef(args[0].getString(), args[1].isTrue()));
                return this.result;
            case -131296515:
                DrawQueue.addRect(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            case -73412599: {
                TextMovie tm = (TextMovie) args[0].getObject();
                DrawQueue.addTextMovie(tm, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                return null;
            }
            case -61787980: {
                AnimationPlayer anim = (AnimationPlayer) args[0].getObject();
                // this.result receives Animation.params itself, and the effects, bounds and
                // button-bounds cases clear and refill that same static list.
                IntList evts = Animation.sink;
                ObjectList copy = Animation.params;
                evts.clear();
                copy.clear();
                // Events are collected for the player's current sequenceIndex and frameTime, then
                // Util.copyArray wraps each one as a number.
                anim.getAnimation().triggerEvents(evts, anim.sequenceIndex, anim.frameTime);
                Util.copyArray(evts, copy);
                this.result.setArray(copy);
                return this.result;
            }
            // Custom draw calls: the trailing parameters not supplied are cleared to zero
            case -44017977:
                // Entering at any label in this chain falls through every later one, so every
                // argument from that label's index up to args[8] is zeroed. Entering at the label
                // that zeroes args[3] keeps args[1] and args[2]. args must hold nine entries
                // whichever label matched.
                args[1].setNumber(0);
            case -44017976:
                args[2].setNumber(0);
            case -44017975:
                args[3].setNumber(0);
            case -44017974:
                args[4].setNumber(0);
            case -44017973:
                args[5].setNumber(0);
            case -44017972:
                args[6].setNumber(0);
            case -44017971:
                args[7].setNumber(0);
            case -44017970:
                args[8].setNumber(0);
                // break leaves the switch for the addComponent call after it, the only path that
                // does not return inside the switch.
                break;
            // This label clears nothing and passes all eight trailing arguments through unchanged.
            case -44017969:
                break;
            case 118998693:
                DrawQueue.addArc(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            case 119550670:
                SoundManager.setMasterVolume(args[0].getNumber());
                return null;
            case 123695623:
                DrawQueue.addClip(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            case 142479327:
                DataStore.put(args[0].getString(), args[1]);
                return null;
            case 153060575:
                this.result.setBoolean(DataStore.exists(args[0].getString()));
                return this.result;
            case 208130497:
                this.result.setNumber(SoundManager.getMasterVolume());
                return this.result;
            case 275521197:
                Clock.setTimer(args[0].getNumber(), args[1].getNumber());
                return null;
            case 275521198:
                Clock.setTimer(args[0].getNumber(), args[1].getNumber(), args[2].isTrue());
                return null;
            case 350226482:
                Screen.resetScene();
                DrawQueue.reset();
                this.screen.setSceneVisible(args[0].isTrue());
                return null;
            case 357096402:
                // assign copies the stored value into the shared result, so the script receives
                // result and not DataStore's object.
                this.result.assign(DataStore.get(args[0].getString()));
                return this.result;
            case 412644619:
                DrawQueue.setQueue(args[0].getNumber());
                return null;
            case 477813502:
                // The shift multiplies the BasicMemory global by 1024, so a global of 512 requests
                // 524288. System.gc then asks the VM to collect.
                MemoryTracker.allocateMemory(Variables.getInt("BasicMemory") << 10);
                System.gc();
                return null;
            case 484543176:
                this.result.setBoolean(DataStore.load());
                return this.result;
            case 517353726:
                Text.drawText(args[0].getNumber(), args[1].getNumber(), args[2].dereference().getArray(), args[3].isTrue());
                return null;
            case 517353727:
                Text.drawTextRuns(args[0].getNumber(), args[1].getNumber(), args[2].dereference().getArray(), args[3].dereference().getArray(), args[4].isTrue());
                return null;
            case 522728746: {
                // The resource's image becomes the buffering target. Image.getGraphics works only
                // on a mutable image and throws IllegalStateException otherwise. endBuffering is
                // reached through its own case.
                Sprite s = ((ResourceRef) args[0].getObject()).getResource();
                Image img = (Image) s.getImage();
                DrawQueue.beginBuffering(img.getGraphics());
                return null;
            }
            case 681844558:
                this.result.setBoolean(resourceExists(args[0].getString()));
                return this.result;
            case 704152902:
                this.result.setNumber(Clock.getFrameTime());
                return this.result;
            case 704153863:
                this.result.setNumber(Clock.getElapsed());
                return this.result;
            case 727202108:
                DrawQueue.addPushState(args[0].getNumber(), args[1].getNumber(), args[2].getNumber());
                return null;
            case 757325680:
                this.screen.stopScene();
                return null;
            case 856725942: {
                // Follows the same steps as the events case above, but triggerEffects fills the
                // list.
                AnimationPlayer anim = (AnimationPlayer) args[0].getObject();
                IntList evts = Animation.sink;
                ObjectList copy = Animation.params;
                evts.clear();
                copy.clear();
                anim.getAnimation().triggerEffects(evts, anim.sequenceIndex, anim.frameTime);
                Util.copyArray(evts, copy);
                this.result.setArray(copy);
                return this.result;
            }
            case 867433675:
                // Writes a register by index. The index must be 0 to 63, and the value is stored
                // as given.
                Variables.registers[args[0].getNumber()] = args[1].getNumber();
                return null;
            case 896593483:
                Log.log(args[0].toString());
                return null;
            case 908576697: {
                AnimationPlayer ap = (AnimationPlayer) args[0].getObject();
                ObjectList copy = Animation.params;
                copy.clear();
                // Bounds depend only on the player's current sequenceIndex, not on its frame time.
                int[] bds = ap.getAnimation().getBounds(ap.sequenceIndex);
                Util.copyIntsToList(bds, copy);
                this.result.setArray(copy);
                return this.result;
            }
            case 968341738:
                DrawQueue.addString(args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            case 1052606395: {
                AnimationPlayer eff = (AnimationPlayer) args[0].getObject();
                // The player supplies the animation, sequenceIndex, frameTime and params, while
                // args[1] to args[4] come from the script.
                DrawQueue.addEffect(eff.getAnimation(), eff.sequenceIndex, args[1].getNumber(), eff.frameTime, args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), eff.params);
                return null;
            }
            case 1053982829:
                // This case loads the sprite by the ResourceRef's name through Sprite.load, while
                // the flagged variant below uses getResource.
                DrawQueue.addDrawable(Sprite.load(((ResourceRef) args[0].getObject()).name), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber());
                return null;
            case 1100481719:
                // args[4] is a register index, so the register's value is passed in that position.
                DrawQueue.addBackdrop(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), Variables.registers[args[4].getNumber()], args[5].getNumber());
                return null;
            case 1213498880: {
                TextMovie tm = (TextMovie) args[0].getObject();
                // Reloads a TextMovie the script already holds, while the creating case loads a
                // new one before returning it.
                tm.load(args[1].getString(), args[2].getString(), args[3].getNumber(), args[4].getNumber());
                return null;
            }
            case 1218276406:
                this.result.setNumber(((ResourceRef) args[0].getObject()).getResource().getFrameHeight(args[1].getNumber()));
                return this.result;
            case 1218290821:
                this.result.setNumber(((ResourceRef) args[0].getObject()).getResource().getFrameWidth(args[1].getNumber()));
                return this.result;
            case 1343431209: {
                TextMovie tm = (TextMovie) args[0].getObject();
                this.result.setNumber(tm.getCursor());
                return this.result;
            }
            case 1388460607: {
                // setBit(5, 1, true) gives 7 and setBit(7, 0, false) gives 6. Java masks shift
                // distances to five bits, so a bit index of 33 acts as bit 1.
                int val = args[0].dereference().getNumber();
                args[0].dereference().setNumber(setBit(val, args[1].getNumber(), args[2].isTrue()));
                return null;
            }
            case 1433735847:
                this.result.setString(Locale.translate(args[0].getString()));
                return this.result;
            case 1442756237:
                DataStore.deleteStore();
                return null;
            case 1562633074:
                SoundManager.setMusicVolume(args[0].getNumber());
                return null;
            case 1581741119: {
                // The stack sizes are read before start runs, because start destroys and replaces
                // the script. This requires a current script.
                int[] stk = this.script.getStackSizes();
                Screen.resetScene();
                DrawQueue.reset();
                // The new script starts on the screen's current runner, which need not be this
                // one. It receives the frame, stack and local sizes of the script that made the
                // call.
                this.screen.currentRunner().start(args[0].getString(), stk[0], stk[1], stk[2]);
                return null;
            }
            case 1581860387:
                DrawQueue.addTextRun(args[0].getNumber(), args[1].isTrue(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber());
                return null;
            case 1581860389:
                DrawQueue.addDrawableFlagged(((ResourceRef) args[0].getObject()).getResource(), args[1].getNumber(), args[2].isTrue(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                return null;
            case 1601973143:
                SoundManager.stopMusic();
                return null;
            case 1647745739:
                this.screen.pauseScene();
                return null;
            case 1681701536:
                SoundManager.setEffectVolume(args[0].getNumber());
                return null;
            case 1714749573:
                SoundManager.stopEffect();
                return null;
            case 1745270073:
                Screen.resetScene();
                DrawQueue.reset();
                this.screen.loadScene(args[0].getString(), args[1].isTrue());
                return null;
            case 1757908724:
                DrawQueue.addApplyState(args[0].getNumber(), args[1].getNumber(), args[2].getNumber());
                return null;
            case 1878694584:
                SoundManager.playEffect(args[0].getString(), 1);
                return null;
            case 1878694585:
                SoundManager.playEffect(args[0].getString(), args[1].getNumber());
                return null;
            case 1931033070:
                // Clears flag bits and clock timers together, without touching draw or scene
                // state.
                Flags.resetBits();
                Clock.resetTimers();
                return null;
            case 1949573066:
                // getBit(6, 1) is true and getBit(6, 0) is false. Like setBit, it masks the shift
                // distance to five bits.
                this.result.setBoolean(getBit(args[0].getNumber(), args[1].getNumber()));
                return this.result;
            case 2017901986:
                DrawQueue.addFillTriangle(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            case 2058609991: {
                TouchButton btn = (TouchButton) args[0].getObject();
                ObjectList copy = Animation.params;
                copy.clear();
                // Button bounds go into the same shared Animation.params list that the animation
                // cases use.
                int[] bds = btn.getBounds();
                Util.copyIntsToList(bds, copy);
                this.result.setArray(copy);
                return this.result;
            }
            case 2101559457:
                ((AnimationPlayer) args[0].getObject()).setSequence(args[1].getNumber());
                return null;
            case 2108175911:
                ((TouchButton) args[0].getObject()).setOffset(args[1].getNumber(), args[2].getNumber());
                return null;
            default:
                // The message ends with the unmatched name, so a misspelled call can be identified
                // from the exception.
                throw new ScriptException(2, "Invalid function :" + fname);
        }
        // Each trailing argument goes through Util.allocate. Numbers pass through as-is;
        // any other type is copied into a pool slot and passed as the slot index, valid for the
        // next 64 pool allocations.
        DrawQueue.addComponent(this, args[0].getString(), Util.allocate(args[1]), Util.allocate(args[2]), Util.allocate(args[3]), Util.allocate(args[4]), Util.allocate(args[5]), Util.allocate(args[6]),
                Util.allocate(args[7]), Util.allocate(args[8]));
        return null;
    }

    public void customDraw(Graphics g, DrawCommand cmd) {
        // Every command that reaches this class throws code 3 naming cmd.target, unless a subclass
        // overrides the method.
        throw new ScriptException(3, "Don't find customDraw: " + cmd.target);
    }

    private String lookupString(String key) {
        return this.screen.getString(key);
    }

    private boolean resourceExists(String name) {
        return this.screen.hasResource(name);
    }

    private void pushString(String s) {
        // Turns a null string into script null, so callers need no null check.
        if (s != null) {
            this.result.setString(s);
        } else {
            this.result.setNull();
        }
    }

    private static int packRgb(int r, int g, int b) {
        // Red occupies bits 16 to 23, green bits 8 to 15 and blue bits 0 to 7.
        return (r << 16) | (g << 8) | b;
    }

    private static int setBit(int value, int bit, boolean state) {
        // Clears the bit when state is false and sets it otherwise.
        return !state ? value & (~(1 << bit)) : value | (1 << bit);
    }

    private static boolean getBit(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
