/*
 * Runs compiled script functions on a stack-based interpreter and keeps the set of live script
 * instances that a frame loop drives. loadScript fills a function table from cached packed data,
 * runs Construct_0 once through callFunction and queues Main_0, which updateAll then advances a
 * little each frame until it finishes, waits or is suspended. Spawned child instances share their
 * parent's function table, local variables and instance list, and are tracked in allScripts and in
 * the parent's children. Each call pushes a null marker on pending, and its Return destroys the
 * instances spawned into pending since that marker. Globals, bindings and the packed-data cache
 * are static and shared by every instance.
 */
package unnamed;

import java.util.Enumeration;

public final class ScriptInstance
{
	//static
	private static ResourceCache cache = new ResourceCache();
	/**
	 * Binding objects registered by a built-in; an array value's number field holds an index into
	 * this list, which lookupChain uses to resolve string keys that are missing.
	 */
	private static ObjectList bindings = new ObjectList();
	/**
	 * Every instance that updateAll steps, in order; spawned children are appended here as well as
	 * to their parent's children.
	 */
	private static ObjectList allScripts = new ObjectList();
	/**
	 * Global variables, reached by getGlobal/setGlobal and by array opcodes whose parameter is
	 * below -1.
	 */
	private static ObjectMap globals = new ObjectMap(128);
	/**
	 * One shared interpreter that runs synchronous calls made through callFunction; it owns no
	 * function table and borrows the caller's for the length of each call.
	 */
	private static ScriptInstance executor;
	/**
	 * Nine argument slots for built-ins; the executor reads executorArgs and all other instances
	 * read instanceArgs, so a built-in running inside callFunction does not overwrite the slots of
	 * the instance that made the call.
	 */
	private static ScriptValue[] executorArgs, instanceArgs;
	/**
	 * Result of the last callFunction; each call writes into this same object, so a caller must
	 * copy it before the next call.
	 */
	private static ScriptValue returnValue = new ScriptValue();
	/**
	 * Stack sizes requested for the next spawned child; they are used by one child constructor and
	 * then reset to zero.
	 */
	private static int pendingFrames, pendingStack, pendingLocals;
	/**
	 * Scratch buffer shared by name building and describeTables; each user empties it with
	 * setLength(0) after toString.
	 */
	private static StringBuffer buffer = new StringBuffer();
	/**
	 * currentScript is the instance updateAll is stepping, read by getCallStack; callerScript is
	 * the instance inside callFunction, used by spawn so that children made by the executor get a
	 * real parent.
	 */
	private static ScriptInstance currentScript, callerScript;
	/**
	 * Opcode count since the start of the last updateAll, reported by getInstructionCount.
	 */
	private static int executedOps;
	
	//instance
	private ScriptValue result = new ScriptValue();
	
	/**
	 * Host that handles built-ins this class does not implement; the executor's is null between
	 * calls.
	 */
	private ScriptRunner runner;
	
	private String scriptName;
	/**
	 * Instance list shared by a root and all its descendants; the last element is the active one
	 * for isActiveChild.
	 */
	private ObjectList instances;
	private ObjectList children;
	
	/**
	 * Named local variables, shared with children and reached by array opcodes whose parameter is
	 * -1.
	 */
	private ObjectMap localVars;
	/**
	 * Names of the script and of the functions currently entered; a call pushes and a Return pops.
	 */
	private ObjectList traceStack = new ObjectList();
	/**
	 * Spawned instances interleaved with null markers, one marker per entered function.
	 */
	private ObjectList pending = new ObjectList();
	
	private ObjectMap functions;
	
	private AnimationData currentFunction;
	
	/**
	 * Saved caller states; frameDepth is the next free frame, so the length of this array limits
	 * call nesting.
	 */
	private Cursor[] frames;
	
	private int frameDepth;
	
	private ScriptValue[] locals;
	
	/**
	 * Offset of the current function's locals inside locals; a call adds the caller's local count
	 * to it and Return restores it.
	 */
	private int localBase;
	
	private ScriptValue[] stack;
	
	/**
	 * Number of used stack slots; the top value is at stackTop - 1.
	 */
	private int stackTop;
	
	private String[] strings;
	private int[] ints;
	private short[] code;
	
	/**
	 * Index of the next instruction in code; a non-zero pc makes startScript ignore later starts.
	 */
	private int pc;
	
	private ScriptInstance parent;
	
	private boolean started;
	private boolean alive;
	private boolean suspended;
	/**
	 * Frames to wait before executing again; execute runs only while this is zero and updateAll
	 * lowers it by one each frame.
	 */
	private int delay;
	/**
	 * Memory units charged to MemoryTracker for this instance and freed again by destroy.
	 */
	private int memoryCost;
	
	static
	{
		// Registers the shared cache with the memory tracker before any script loads into it.
		MemoryTracker.register(cache);
		
		// Executor with no runner; initialize raises its 6, 12, 48 request to the minimums where
		// needed, giving 6 frames, 12 stack slots and 48 locals.
		executor = new ScriptInstance(null, 6, 12, 48);
		
		executorArgs = new ScriptValue[9];
		instanceArgs = new ScriptValue[9];
		// Both arrays have nine entries, so this one loop fills both.
		for (int i = 0; i < instanceArgs.length; i++)
		{
			executorArgs[i] = new ScriptValue();
			instanceArgs[i] = new ScriptValue();
		}
	}
	
	//Getting and creating a new script
	public static ScriptInstance create
	(
		ScriptRunner runner,
		int startFrames,
		int startStack,
		int startLocals,
		boolean isSubscene
	)
	{
		ScriptInstance script = new ScriptInstance
		(
			runner,
			startFrames,
			startStack,
			startLocals
		);
		// Subscene instances are not put in allScripts, so updateAll never steps them and
		// loadScript returns before running Construct_0 or Main_0 for them.
		if (isSubscene == false)
		{
			allScripts.add(script);
		}
		return script;
	}
	
	private ScriptInstance(ScriptRunner runner, int startFrames, int startStack, int startLocals)
	{
		this.functions = new ObjectMap(64);
		this.localVars = new ObjectMap(64);
		this.children = new ObjectList();
		this.instances = new ObjectList();
		// A root instance starts its shared instance list with itself.
		this.instances.add(this);
		
		initialize(runner, startFrames, startStack, startLocals);
	}
	
	private ScriptInstance(ScriptInstance parent)
	{
		// A child reuses the parent's function table, variables and instance list by reference, so
		// changes made by either side are seen by both.
		this.functions = parent.functions;
		this.localVars = parent.localVars;
		this.children = new ObjectList();
		this.instances = parent.instances;
		
		// Uses the sizes set by the stack-size built-in only when all three are positive, then
		// clears them so that only this one child receives them.
		if (!(pendingFrames > 0 && pendingStack > 0 && pendingLocals > 0))
		{
			initialize(parent.runner, 6, 12, 24);
		}
		else
		{
			initialize(parent.runner, pendingFrames, pendingStack, pendingLocals);
			pendingFrames = pendingStack = pendingLocals = 0;
		}
		this.parent = parent;
		this.scriptName = parent.scriptName;
	}
	
	private void initialize(ScriptRunner runner, int startFrames, int startStack, int startLocals)
	{
		this.runner = runner;
		this.alive = true;
		
		// Each size is raised to a minimum (6 frames, 24 locals, 12 stack slots); larger requests
		// are kept.
		this.frames = new Cursor[Math.max(startFrames, 6)];
		for (int i = 0; i < this.frames.length; i++)
		{
			this.frames[i] = new Cursor(this);
		}
		
		this.locals = new ScriptValue[Math.max(startLocals, 24)];
		for (int i = 0; i < this.locals.length; i++)
		{
			this.locals[i] = new ScriptValue();
		}
		
		this.stack = new ScriptValue[Math.max(startStack, 12)];
		for (int i = 0; i < this.stack.length; i++)
		{
			this.stack[i] = new ScriptValue();
		}
		
		// Approximate memory cost of the frames, locals and stack
		this.memoryCost = this.frames.length * 34 +
			(this.locals.length + 12) * 28 + 160;
		
		MemoryTracker.allocate(this.memoryCost);
	}
	
	/**
	 * Puts the interpreter at the start of a function with an empty stack and no frames; it throws
	 * ScriptException code 2 if the name is not in the function table.
	 */
	private void selectFunction(String function)
	{
		//Lookup function
		AnimationData af = (AnimationData)this.functions.get(function);
		if (af == null)
		{
			throw new ScriptException(2, "Invalid function " + function);
		}
		
		this.currentFunction = af;
		
		//Reset values
		this.localBase = 0;
		this.strings = this.currentFunction.strings;
		this.ints = this.currentFunction.ints;
		this.code = this.currentFunction.code;
		this.frameDepth = this.stackTop = this.pc = 0;
	}
	
	/**
	 * Reloads this instance from a packed file: it clears the function table and locals, charges
	 * 44 units per function, applies an include named by the global keyed by the path, and then,
	 * only for instances in allScripts, runs Construct_0 and queues Main_0.
	 */
	public final void loadScript(String path)
	{
		PackedData data;
		
		//Clear function table
		this.functions.clear();
		this.localVars.clear();
		
		//Get data, possibly cached
		data = (PackedData)cache.get(path);
		if (data == null)
		{
			data = PackedData.load(path);
			cache.put(data);
		}
		
		// We add 44 to memory for each function
		this.memoryCost += 44 * data.strings.length;
		
		MemoryTracker.allocate(44 * data.strings.length);
		
		//Populate function table
		for (int i = 0; i < data.strings.length; i++)
		{
			// Add script name, function name, string array, int array and short array
			AnimationData af = new AnimationData
			(
				this, path, data.strings[i], data.stringArrays[i], data.intArrays[i],
				data.shortArrays[i], true
			);
			this.functions.put(data.strings[i], af);
		}
		
		this.instances.clear();
		this.instances.add(this);
		
		//Check for includes
		ScriptValue include = getGlobal(path);
		if (include != null && include.value != null)
		{
			includeScript((String)include.value, true);
		}
		this.scriptName = path;
		
		// Subscenes are not in allScripts, so they stop here with their function table filled but
		// nothing started.
		if (allScripts.indexOf(this) < 0)
		{
			return;
		}
		
		//Execute Construct_0
		if (this.functions.containsKey("Construct_0"))
		{
			callFunction("Construct_0", null);
		}
		
		//Invoke Main_0
		startScript("Main_0", null);
	}
	
	/**
	 * Runs a function to completion on the shared executor while holding its lock, using this
	 * instance's functions, variables and runner, and returns the value left on top of the
	 * executor's stack, or null if the stack is empty.
	 */
	public final ScriptValue callFunction(String function, ScriptValue[] args)
	{
		synchronized (executor)
		{
			executor.runner = runner;
			executor.functions = functions;
			executor.localVars = localVars;
			
			//Initialize and push arguments into new frame
			executor.selectFunction(function);
			// The argument count comes from the last character of the name, so args must hold at
			// least that many values.
			executor.pushArgs(parseArgCount(function), args);
			
			//Execute until we hit Return; a wait cannot hold a call, so it ends at once
			callerScript = this;
			// Null marker that bounds the instances spawned during this call, which are popped and
			// destroyed below.
			executor.pending.push(null);
			// Any wait set by a built-in is cleared at once, so the executor keeps running until
			// its code ends or Return is reached with no frame.
			while (executor.execute() == false)
			{
				executor.delay = 0;
			}
			callerScript = null;
			
			//Retrieve the result
			if (executor.stackTop > 0)
			{
				returnValue.assign(executor.stack[executor.stackTop - 1]);
			}
			else
			{
				returnValue.setNull();
			}
			
			// The borrowed tables are cleared so that the executor holds nothing of this instance
			// between calls.
			executor.runner = null;
			executor.functions = null;
			executor.localVars = null;
			
			// Instances spawned onto pending during the call are destroyed with it, as a call's
			// Return does.
			ScriptInstance script;
			while ((script = (ScriptInstance)executor.pending.pop()) != null)
			{
				script.destroy();
			}
			
			return returnValue;
		}
	}
	
	/**
	 * Queues a function for updateAll without running any of it: it loads the function, pushes the
	 * arguments, records trace entries and a pending marker, and sets started; it does nothing if
	 * the instance has already moved past its first instruction.
	 */
	private void startScript(String function, ScriptValue[] args)
	{	
		if (this.pc != 0)
		{
			return;
		}
		
		selectFunction(function);
		pushArgs(parseArgCount(function), args);
		this.traceStack.add("Script " + this.scriptName);
		this.traceStack.add(function);
		this.pending.add(null);
		started = true;
	}
	
	/**
	 * Marks this instance and all its descendants suspended; raising delay makes a running execute
	 * loop stop before its next instruction. resume does not lower delay, so after a resume the
	 * next updateAll only counts that delay down and the script runs again on the following frame.
	 */
	public final void suspend()
	{
		for (int i = 0; i < this.children.count; i++)
		{
			((ScriptInstance)children.items[i]).suspend();
		}
		suspended = true;
		delay++;
	}
	
	public final void resume()
	{
		for (int i = 0; i < this.children.count; i++)
		{
			((ScriptInstance)children.items[i]).resume();
		}
		suspended = false;
	}

	public final void destroy()
	{
		// An instance ended by updateAll may be destroyed again by its caller's Return.
		if (!alive)
		{
			return;
		}
		
		// Each child's destroy removes it from this list through its own parent branch, so the
		// list shrinks until it is empty.
		while (children.count > 0)
		{
			((ScriptInstance)children.items[0]).destroy();
		}
		
		//Execute Destroy_0
		if (parent == null)
		{
			if (this.functions.containsKey("Destroy_0"))
			{
				callFunction("Destroy_0", null);
			}
		}
		else
		{
			parent.children.remove(this);
		}
		this.instances.remove(this);
		this.alive = false;
		// Raising delay stops the execute loop if this instance is destroying itself from inside a
		// built-in.
		this.delay++;
		
		MemoryTracker.free(memoryCost);
	}
	
	public final boolean isSuspended()
	{
		return suspended;
	}
	
	public final boolean isAlive()
	{
		return alive;
	}
	
	/**
	 * Copies args[0..count-1] onto the stack in order, so args[0] ends up deepest.
	 */
	private void pushArgs(int count, ScriptValue[] args)
	{
		//Push arguments in new stack
		for (int i = 0; i < count; i++)
		{
			stack[stackTop++].assign(args[i]);
		}
	}
	
	/**
	 * Reads the argument count from the final digit of the name, so "Main_0" gives 0 and "Foo_3"
	 * gives 3; only one digit is read.
	 */
	private static int parseArgCount(String function)
	{
		return function.charAt(function.length() - 1) - '0';
	}
	
	/**
	 * Runs instructions until the code ends or delay becomes non-zero, and returns true only when
	 * pc has reached the end of the current code.
	 */
	private boolean execute()
	{
		while (delay == 0)
		{
			//Stop at the end of the code
			if (pc >= code.length)
			{
				break;
			}
			
			//Increment instruction count
			executedOps++;
			
			//Decode instruction
			int opcode = code[pc++] & 0xFFFF;
			int command = opcode & 31;
			int iparam = (opcode >> 5) - 1024;
			
			ScriptValue left, right, value;
			int count, base;
			
			switch (command)
			{
			case 15: //Pop and jump if false
				stackTop--;
				value = stack[stackTop];
				if (!value.asBoolean())
				{
					pc = opcode >> 5;
				}
				continue;
			
			case 16: //Jump
				pc = opcode >> 5;
				continue;
			
			// When the two values differ, only the top one is popped and the lower value stays in
			// place.
			case 17: //Jump and pop both if equal
				if (stack[stackTop - 1].equals(stack[stackTop - 2]))
				{
					stackTop -= 2;
					pc = opcode >> 5;
				}
				else
				{
					stackTop--;
				}
				continue;
			
			case 10: //Push null
				stack[stackTop++].setNull();
				continue;
			case 9: //Pop
				stackTop--;
				continue;
			
			case 5: //Load local
				{
				value = locals[this.localBase + iparam].dereference();
				
				stack[stackTop++].assign(value);
				}
				continue;
			case 7: //Store local
				stackTop--;
				
				value = locals[this.localBase + iparam];
				// When the local holds a reference and the new value is not one, the write goes
				// through to the dereferenced value. Storing a reference replaces the local itself.
				if (value.valueType == ScriptValue.TYPEREF && stack[stackTop].valueType != ScriptValue.TYPEREF)
				{
					value = value.dereference();
				}
				value.assign(stack[stackTop]);
				continue;
			
			// The stack slot comes to hold a reference to the local, so later stores through that
			// slot write into the local.
			case 20: //Push reference to local
				stack[stackTop++].setReference(locals[this.localBase + iparam]);
				continue;
				
			case 21: //Push reference to array element
				value = this.popCallArgs(iparam);
				stack[stackTop++].setReference(value);
				continue;
			
			// Stack holds the operand and then the operator number; both are popped and the result
			// is written into the dereferenced local.
			case 11: //Operate on local
				stackTop -= 2;
				
				value = locals[this.localBase + iparam].dereference();
				right = stack[stackTop + 1];
				
				value.applyOperator(stack[stackTop], right.number);
				continue;
			
			case 22: //Pop into local
				stackTop--;
				locals[this.localBase + iparam].assign(stack[stackTop]);
				continue;
			
			// A local that does not yet hold an array becomes a new empty one; the popped value is
			// copied so that later reuse of the stack slot does not change the element.
			case 23: //Append to local array
				{
				value = locals[this.localBase + iparam];
				ObjectList list = value.getArray();
				if (list == null)
				{
					list = new ObjectList();
					value.setArray(list);
				}
				list.add(new ScriptValue(stack[--stackTop]));
				}
				continue;
			
			case 2: //Push short int
				stack[stackTop++].setNumber(iparam);
				continue;
			case 3: //Push int from table
				stack[stackTop++].setNumber(this.ints[iparam]);
				continue;
			
			case 4: //Push string
				stack[stackTop++].setString(this.strings[iparam]);
				continue;
			
			case 1: //Push boolean
				stack[stackTop++].setBoolean(iparam != 0);
				continue;
			
			case 6: //Push array element
				value = this.popCallArgs(iparam);
				stack[stackTop++].assign(value);
				continue;
			
			// Stack layout from the bottom: count keys, the count, then the value. With iparam -1
			// and count 2, the first key names an entry of localVars (created if missing) and the
			// second key is passed to lookupChain to index into it.
			case 8: //Store array element
				value = stack[stackTop - 1];
				count = stack[stackTop - 2].number;
				stackTop -= count + 2;
				base = stackTop;
				
				if (iparam < 0)
				{
					ObjectMap target = iparam == -1 ? localVars : globals;
					
					left = getOrCreate(target, (String)stack[base].value);
					left = left.dereference();
					
					//If the array chain is one link long, store it in the indexed global or local value
					//Otherwise, the first key names the variable and the rest index into it
					if (count == 1)
					{
						left.assign(value);
						continue;
					}
					else
					{
						base++;
						count--;
					}
				}
				else
				{
					left = locals[this.localBase + iparam];
					left = left.dereference();
				}
				
				left = this.lookupChain(left, base, count);
				left.assign(value);
				continue;
			
			// Same layout as a store, with the operator number above the value, so three slots are
			// popped in addition to the keys.
			case 12: //Operate on array element
				{
				int operator = this.stack[stackTop - 1].getNumber();
				value = this.stack[stackTop - 2];
				count = this.stack[stackTop - 3].getNumber();
				stackTop -= count + 3;
				base = stackTop;
				
				if (iparam < 0)
				{
					String tmp = this.stack[base].getString();
					ObjectMap dictionary = iparam == -1 ? this.localVars : ScriptInstance.globals;
					
					left = ScriptInstance.getOrCreate(dictionary, tmp);
					left = left.dereference();
					
					if (count == 1)
					{
						left.applyOperator(value, operator);
						continue;
					}
					else
					{
						base++;
						count--;
					}
				}
				else
				{
					left = this.locals[this.localBase + iparam];
					left = left.dereference();
				}
				
				left = this.lookupChain(left, base, count);
				left.applyOperator(value, operator);
				}
				continue;
			
			// Both conditional jumps leave the tested value on the stack, so the code at the
			// target still has it.
			case 25: //Jump if false, keep value
				value = this.stack[stackTop - 1];
				if (!value.asBoolean())
				{
					this.pc = opcode >> 5;
				}
				continue;
			case 24: //Jump if true, keep value
				value = this.stack[stackTop - 1];
				if (value.asBoolean())
				{
					this.pc = opcode >> 5;
				}
				continue;
			
			// The popped count is the caller's local count, which moves localBase past the
			// caller's locals. When a script function is entered, its arguments stay on the stack
			// above the saved stackBase.
			case 13: //Call function
				{
				// Enter the function if the script defines it;
				// otherwise a built-in is executed and its
				// result pushed
				stackTop--;
				count = this.stack[stackTop].getNumber();
				
				String function = this.strings[iparam];
				int nargs = parseArgCount(function);
				// For names whose hash falls in the mangled range, the first argument supplies the
				// callee name and is removed, so one fewer argument remains.
				String mangled = mangleName(function, nargs);
				if (mangled != null)
				{
					function = mangled;
					nargs--;
				}
				this.traceStack.push(function);
				
				AnimationData af;
				// Built-ins pop their arguments and push their result inside callBuiltin; the
				// trace entry pushed above is removed at once because no frame is entered.
				if ((af = callBuiltin(function, nargs)) == null)
				{
					this.traceStack.pop();
					continue;
				}
				
				// Save the caller's state in the next frame
				Cursor frame;
				try
				{
					frame = this.frames[this.frameDepth];
					
					frame.function = this.currentFunction;
					frame.pc = this.pc;
					frame.localBase = this.localBase;
					// stackBase records the caller's stack height without the arguments. Return
					// writes the result into that slot and sets stackTop one above it, so the
					// arguments are dropped together with the callee.
					frame.stackBase = this.stackTop - nargs;
					
					this.frameDepth++;
				}
				catch (IndexOutOfBoundsException ioobe)
				{
					// Running past the frames array is turned into ScriptException code 3.
					throw new ScriptException(3, "Function stack overflow");
				}
				
				//Call new function (set base according to locals size)
				this.currentFunction = af;
				this.localBase += count;
				this.strings = this.currentFunction.strings;
				this.ints = this.currentFunction.ints;
				this.code = this.currentFunction.code;
				this.pc = 0;
				// The marker opens a new pending region, which this function's Return clears.
				this.pending.push(null);
				}
				continue;
			
			case 14: //Return
				{
				// A Return with no saved frame ends the top-level function by moving pc to the
				// end.
				if (frameDepth <= 0)
				{
					pc = code.length;
					continue;
				}
				
				this.traceStack.pop();
				
				// Pop a frame and restore the caller's state
				this.frameDepth--;
				Cursor frame = this.frames[this.frameDepth];
				this.currentFunction = frame.function;
				this.localBase = frame.localBase;
				this.pc = frame.pc;
				
				// Move the return value to the caller's stack top
				int resultTop = frame.stackBase + 1;
				if (this.stackTop != resultTop)
				{
					this.stack[resultTop - 1].assign(
						this.stack[this.stackTop - 1]);
				}
				this.stackTop = resultTop;
				
				this.strings = this.currentFunction.strings;
				this.ints = this.currentFunction.ints;
				this.code = this.currentFunction.code;
				
				// Destroy instances spawned during the call
				ScriptInstance script;
				while ((script = (ScriptInstance)pending.pop()) != null)
				{
					script.destroy();
				}
				}
				continue;
			
			case 18: //Unary operator
				value = this.stack[stackTop - 1];
				
				if (iparam == ScriptValue.NOT && value.valueType == ScriptValue.TYPEBOOL)
				{
					value.number = (value.number != 0) ? 0 : 1;
					continue;
				}
				// Applying NOT to a null value yields true.
				if (iparam == ScriptValue.NOT && value.valueType == ScriptValue.TYPENULL)
				{
					value.valueType = ScriptValue.TYPEBOOL;
					value.number = 1;
					continue;
				}
				// Negation applies only to numbers; any other operator and type pair reaches the
				// exception below.
				if (iparam == ScriptValue.COMPLIS && value.valueType == ScriptValue.TYPENUM)
				{
					value.number = -value.number;
					continue;
				}
				throw new ScriptException(3, "Invalid operation " + ScriptValue.operatorSymbol(iparam));
			
			case 19: //Binary operator
				--stackTop;
				stack[stackTop - 1].applyOperator(stack[stackTop], iparam);
				continue;
			}
			
			// Only reached by commands without a case, because every case ends with continue.
			throw new ScriptException(2, "Invalid command " + command);
		}
		
		return (pc >= code.length);
	}
	
	/**
	 * Pops a key chain (keys and then a count) and returns the element it names; a negative
	 * localIndex picks localVars (-1) or globals, and then the first key is the variable name.
	 */
	private ScriptValue popCallArgs(int localIndex)
	{
		ScriptValue current;
		
		// Pop the value used in an array chain or to push a
		// reference on the stack, returning the element which
		// is requested
		ScriptValue countHolder = this.stack[this.stackTop - 1];
		int count = countHolder.number;
		this.stackTop -= count + 1;
		int base = this.stackTop;
		
		if (localIndex < 0)
		{
			String tmp = (String)this.stack[base].value;
			ObjectMap dictionary = localIndex == -1 ? this.localVars : globals;
			
			current = ScriptInstance.getOrCreate(dictionary, tmp);
			current = current.dereference();
			
			if (count == 1)
			{
				return current;
			}
			else
			{
				base++;
				count--;
			}
		}
		else
		{
			current = this.locals[this.localBase + localIndex];
			current = current.dereference();
		}
		
		return this.lookupChain(current, base, count);
	}
	
	/**
	 * Follows count keys starting at stack[top], creating each missing element along the way, and
	 * returns the final element dereferenced.
	 */
	private ScriptValue lookupChain(ScriptValue current, int top, int count)
	{
		for (int i = 0; i < count; i++)
		{
			ScriptValue index = this.stack[top + i];
			ScriptValue next;
			
			//Attempt to lookup child by key
			if ((next = current.getIndexed(index, ScriptInstance.bindings)) == null)
			{
				//If not found, create the element
				if (index.valueType == ScriptValue.TYPESTRING)
				{
					result.assign(((Binding)ScriptInstance.bindings.items[current.number]).resolve((String)index.value));
					current.setIndexed(result, null);
				}
				else
				{
					current.setIndexed(index, null);
				}
				
				next = current.getIndexed(index, ScriptInstance.bindings);
			}
			current = next;
		}
		
		return current.dereference();
	}
	
	//For names in this hash range the callee name is taken from the
	//first argument, which is removed from the stack
	private String mangleName(String function, int count)
	{
		int digest = function.hashCode();
		
		if (digest >= -1442983381 && digest <= -1442983373)
		{
			String prefix = (String)this.stack[this.stackTop - count].value;
			ScriptInstance.buffer.append(prefix);
			ScriptInstance.buffer.append('_');
			ScriptInstance.buffer.append(count - 1);
			
			function = ScriptInstance.buffer.toString();
			ScriptInstance.buffer.setLength(0);
			
			for (int i = count; i > 0; i--)
			{
				this.stack[this.stackTop - i].assign(this.stack[this.stackTop - i + 1]);
			}
			
			this.stackTop--;
			return function;
		}
		return null;
	}
	
	//Returns the script function to enter, or executes a built-in
	//function, pushes its result and returns null
	private AnimationData callBuiltin(String function, int nargs)
	{
		AnimationData af;
		ScriptValue value;
		ScriptInstance script;
		
		// Script-defined functions take precedence over built-ins
		if ((af = (AnimationData)this.functions.get(function)) != null)
		{
			return af;
		}
		
		// Nine slots limit built-ins to nine arguments.
		ScriptValue[] args = (this == ScriptInstance.executor) ? ScriptInstance.executorArgs : ScriptInstance.instanceArgs;
		
		stackTop -= nargs;
		for (int i = 0; i < nargs; i++)
		{
			args[i].assign(stack[stackTop + i]);
		}
		
		//Switch by function hash code
		switch (function.hashCode())
		{
		// Includes a script without replacing functions loaded by loadScript, and then
		// soft-includes the script named by the global keyed by that path, if there is one.
		case 205528677:
			{
			String path = args[0].getString();
			includeScript(path, false);
			//Look for another global of the script
			ScriptValue include;
			if ((include = ScriptInstance.getGlobal(path)) != null && include.getString() != null)
			{
				includeScript(include.getString(), true);
			}
			value = null;
			}
			break;
		
		case -791767488:
		case -791767487:
		case -791767486:
		case -791767485:
		case -791767484:
		case -791767483:
		case -791767482:
		case -791767481:
		case -791767480:
			// This spawn is pushed onto pending, so the child is destroyed when the enclosing
			// function returns.
			script = this.spawn(function, args);
			pending.push(script);
			
			result.setObject(script);
			value = result;
			break;
		
		// A child leaves the shared instance list, which lets isActiveChild count it through its
		// ancestors.
		case -2060038241:
			if (parent != null)
			{
				instances.remove(this);
			}
			value = null;
			break;
		case -906673664:
		case -906673663:
		case -906673662:
		case -906673661:
		case -906673660:
		case -906673659:
		case -906673658:
		case -906673657:
		case -906673656:
			// Unlike the range above, this child is not put on pending, so it lives on after the
			// calling function returns.
			ScriptInstance sub = this.spawn(function, args);
			result.setObject(sub);
			value = result;
			break;
		case -771474775:
			((ScriptInstance)args[0].getObject()).resume();
			value = null;
			break;
		case -615940232:
			((ScriptInstance)args[0].getObject()).suspend();
			value = null;
			break;
		// Suspends every other script in allScripts that shares this runner; the case below
		// resumes them the same way.
		case -615940233:
			for (int i = 0; i < allScripts.size(); i++)
			{
				if
				(
					((ScriptInstance)allScripts.get(i)).runner == this.runner
					&&
					allScripts.get(i) != this
				)
				{
					((ScriptInstance)allScripts.get(i)).suspend();
				}
			}
			value = null;
			break;
		case -771474776:
			for (int i = 0; i < allScripts.size(); i++)
			{
				if
				(
					((ScriptInstance)allScripts.get(i)).runner == this.runner
					&&
					allScripts.get(i) != this
				)
				{
					((ScriptInstance)allScripts.get(i)).resume();
				}
			}
			value = null;
			break;
			
		// Array helpers: a non-array argument yields null for reads, while the write cases turn it
		// into an empty array with number -1, which means no binding.
		case -2113664436:
			value = args[0].dereference();
			this.result.assign(value.valueType == ScriptValue.TYPEARRAY ? (ScriptValue)(((ObjectList)value.value).count > 0 ? ((ObjectList)value.value).items[0] : null) : null);
			value = this.result;
			break;

		case -1704881250:
			value = args[0].dereference();
			this.result.assign(value.valueType == ScriptValue.TYPEARRAY ? (ScriptValue)((ObjectList)value.value).peek() : null);
			value = this.result;
			break;
		
		case -448178345:
			value = args[0].dereference();
			this.result.assign(value.valueType == ScriptValue.TYPEARRAY ? (ScriptValue)((ObjectList)value.value).removeAt(args[1].number) : null);
			value = this.result;
			break;
		case -335570487:
			value = args[0].dereference();
			if (value.valueType != ScriptValue.TYPEARRAY)
			{
				value.valueType = ScriptValue.TYPEARRAY;
				value.number = -1;
				value.value = new ObjectList();
			}
			((ObjectList)value.value).insert(0, new ScriptValue(args[1]));
			this.result.assign(args[1]);
			value = this.result;
			break;
		case 1261970595:
			value = args[0].dereference();
			if (value.valueType != ScriptValue.TYPEARRAY)
			{
				value.valueType = ScriptValue.TYPEARRAY;
				value.number = -1;
				value.value = new ObjectList();
			}
			((ObjectList)value.value).push(new ScriptValue(args[1]));
			this.result.assign(args[1]);
			value = this.result;
			break;
		case 606431309:
			value = args[0].dereference();
			if (value.valueType != ScriptValue.TYPEARRAY)
			{
				value.valueType = ScriptValue.TYPEARRAY;
				value.number = -1;
				value.value = new ObjectList();
			}
			((ObjectList)value.value).insert(args[1].number, new ScriptValue(args[2]));
			this.result.assign(args[2]);
			value = this.result;
			break;
			
		case 1346376399:
			value = args[0].dereference();
			if (value.valueType == ScriptValue.TYPEARRAY)
			{
				((ObjectList)value.value).clear();
			}
			value = null;
			break;
		case 1252859530:
			// Waits the given number of frames; the case below waits one frame.
			this.delay = args[0].getNumber();
			value = null;
			break;
		case 1252859529:
			this.delay = 1;
			value = null;
			break;
		case 1541639476:
			//Convert milliseconds to frames
			this.delay = (Variables.getInt("PerSecondFrame") * args[0].getNumber() + 500) / 1000;
			value = null;
			break;
		
		case 1600144837:
			{
			// Turns the value into an array if needed and stores the binding's index in its
			// number, which lookupChain later uses for missing string keys.
			value = args[0].dereference();
			int index = bindings.indexOf(args[1].getString());
			if (value.valueType != ScriptValue.TYPEARRAY)
			{
				value.valueType = ScriptValue.TYPEARRAY;
				value.value = new ObjectList();
			}
			value.number = index;
			value = null;
			}
			break;

		case 557520195:
			// Adds a binding only when indexOf finds no entry for the name.
			if (bindings.indexOf(args[0].getString()) == -1)
			{
				bindings.add(new Binding(args[0].getString(), args[1].getString()));
			}
			value = null;
			break;

		case 1145431326:
			value = args[0].dereference();
			this.result.assign(value.valueType == ScriptValue.TYPEARRAY ? (ScriptValue)(((ObjectList)value.value).count > 0 ? ((ObjectList)value.value).removeAt(0) : null) : null);
			value = this.result;
			break;
		case 1256577949:
			// A binding index of -1 gives the string "none" instead of a list lookup.
			if (args[0].getNumber() != -1)
			{
				result.setString(((Binding)bindings.get(args[0].getNumber())).target);
			}
			else
			{
				result.setString("none");
			}
			value = result;
			break;
		case 86957174:
			if (args[0].getType() != ScriptValue.TYPENUM)
			{
				// A non-numeric string makes Integer.parseInt throw NumberFormatException.
				result.setNumber(Integer.parseInt(args[0].getString()));
			}
			else
			{
				result.setNumber(args[0].getNumber());
			}
			value = result;
			break;
		
		case -526561474:
			if (args[0].getType() != ScriptValue.TYPESTRING)
			{
				result.setString(String.valueOf(args[0].getNumber()));
			}
			else
			{
				result.setString(args[0].getString());
			}
			value = result;
			break;
		case -611829181:
			result.setString(args[0].getTypeName());
			value = result;
			break;
		case -907012468:
			result.setString(args[0].dereference().toString());
			value = result;
			break;
		
		case -232486942:
			result.setString(describeTables());
			value = result;
			break;
		
		// Strings give their character count, arrays their element count, and every other type
		// gives 0.
		case 2001045816:
			{
			int length;
			switch (args[0].valueType)
			{
			case ScriptValue.TYPESTRING:
				length = ((String)args[0].value).length();
				break;
			case ScriptValue.TYPEARRAY:
				length = ((ObjectList)args[0].value).size();
				break;
			default:
				length = 0;
				break;
			}
			result.setNumber(length);
			value = result;
			}
			break;
		
		case 1264181185:
			result.setBoolean(this.functions.get(args[0].getString()) != null);
			value = result;
			break;
			
		case 168237322:
			//Stack sizes for the next spawned instance
			pendingFrames = Math.max(args[0].getNumber(), 6);
			pendingStack = Math.max(args[1].getNumber(), 12);
			pendingLocals = Math.max(args[2].getNumber(), 24);
			value = null;
			break;
		
		case 464674174:
			if (args[0].getObject() instanceof ScriptInstance)
			{
				((ScriptInstance)args[0].getObject()).destroy();
			}
			value = null;
			break;
			
		case -240364744:
			// Moves this instance to the end of the shared list, which makes it the active
			// instance.
			if (this != instances.peek())
			{
				instances.remove(this);
				instances.push(this);
			}
			value = null;
			break;
		
		case 2004637079:
			//Removes the functions that were loaded from a cached script
			ObjectList removeQueue = new ObjectList();
			String path = args[0].getString();
			PackedData data = (PackedData)cache.get(path);
			if (data != null)
			{
				Enumeration kv = this.functions.keys();
				while (kv.hasMoreElements())
				{
					AnimationData af2 = (AnimationData)this.functions.get(kv.nextElement());
					String name = af2.name;
					// Only functions whose source name equals the path are removed; the path must
					// also already be in the cache.
					if (name != null && name.equals(path))
					{
						removeQueue.add(af2.title);
					}
				}
				
				for (int i = 0; i < removeQueue.size(); i++)
				{
					this.memoryCost -= 44;
					MemoryTracker.free(44);
					
					this.functions.remove(removeQueue.get(i));
				}
				
				System.gc();
			}
			value = null;
			break;

		default:
			value = null;
			if (this.runner != null)
			{
				value = this.runner.dispatch(this, function, args);
			}
		}
		
		stack[stackTop].assign(value);
		stackTop++;
		return null;
	}
	
	/**
	 * Merges another script's functions into the shared table and charges 44 units only for names
	 * that are new.
	 */
	private void includeScript(String path, boolean softIncludes)
	{
		//Check for included script
		PackedData data = (PackedData)cache.get(path);
		if (data == null)
		{
			//Load and include
			data = PackedData.load(path);
			cache.put(data);
		}
		
		//Populate function table; functions of the main script are only replaced when forced
		for (int i = 0; i < data.strings.length; i++)
		{
			AnimationData original = (AnimationData)this.functions.get(data.strings[i]);
			// Functions loaded by loadScript carry ownScript = true. A plain include leaves them in
			// place; a soft include replaces their code but keeps the flag and the original name.
			if (original != null && original.ownScript)
			{
				if (softIncludes == false)
				{
					continue;
				}
			}
			if (original == null)
			{
				this.memoryCost += 44;
				MemoryTracker.allocate(44);
			}
			
			// A replaced function keeps its previous source name and ownScript flag, so the unload
			// built-in and hasFunction still see it under the original path.
			String source = original == null ? path : original.name;
			boolean ownScript = original == null ? false : original.ownScript;
			
			AnimationData af = new AnimationData
			(
				this, source, data.strings[i], data.stringArrays[i], data.intArrays[i],
				data.shortArrays[i], ownScript
			);
			this.functions.put(data.strings[i], af);
		}
		System.gc();
	}
	
	//Start a new child instance
	private ScriptInstance spawn(String function, ScriptValue[] args)
	{
		// A spawn made inside callFunction is parented to the calling instance instead of the
		// shared executor.
		ScriptInstance parent = (this == ScriptInstance.executor) ? ScriptInstance.callerScript : this;
			
		ScriptInstance sub = new ScriptInstance(parent);
		
		int nargs = parseArgCount(function) - 1;
		//Build the function name from the first argument and shift the rest down
		String prefix = (String)args[0].value;
		ScriptInstance.buffer.append(prefix).append('_').append(nargs);
		
		function = ScriptInstance.buffer.toString();
		ScriptInstance.buffer.setLength(0);
		
		for (int i = 0; i < nargs; i++)
		{
			args[i].assign(args[i + 1]);
		}
		
		//Register instance and start script
		parent.children.add(sub);
		allScripts.add(sub);
		sub.startScript(function, args);
		
		return sub;
	}
	
	/**
	 * Returns the frame, stack and local sizes of the root of this instance's tree, in that order.
	 */
	public final int[] getStackSizes()
	{
		ScriptInstance instance = this;
		
		while (instance.parent != null)
		{
			instance = instance.parent;
		}
		
		return new int[] { instance.frames.length, instance.stack.length,
			instance.locals.length };
	}
	
	/**
	 * Reports the number of scripts, globals and local variables as a comma-separated string.
	 */
	private String describeTables()
	{
		buffer.setLength(0);
		buffer.append(allScripts.count).append(',');
		buffer.append(globals.size).append(',');
		buffer.append(localVars.size);
		String text = buffer.toString();
		buffer.setLength(0);
		return text;
	}
	
	/*
	 * Static script instance methods; manage all of the loaded scripts of all types
	 */
	
	private static ScriptValue getOrCreate(ObjectMap dictionary, String key)
	{
		ScriptValue value = (ScriptValue)dictionary.get(key);
		if (value == null)
		{
			value = new ScriptValue();
			dictionary.put(key, value);
		}
		return value;
	}
	
	/**
	 * Steps every started, unsuspended instance once. Dead instances are dropped, and i-- keeps
	 * the index on the element that moved into the removed slot. Instances whose code ends are
	 * destroyed. Returns true when no scripts are left.
	 */
	public static boolean updateAll()
	{
		ScriptInstance script;
		boolean finished = true;
		ScriptInstance.executedOps = 0;
		
		for (int i = 0; i < ScriptInstance.allScripts.count; i++)
		{
			script = (ScriptInstance)ScriptInstance.allScripts.items[i];
			
			//Drop dead instances
			if (!script.alive)
			{
				ScriptInstance.allScripts.removeAt(i--);
				finished = false;
			}
			else if (script.started && !script.suspended)
			{
				ScriptInstance.currentScript = script;
				if (script.execute())
				{
					script.destroy();
				}
				// A delay set during this step is lowered here too, so a wait of n frames skips n
				// - 1 later updates before execution resumes.
				if (script.delay > 0)
				{
					script.delay--;
				}
			}
		}
		if (finished == false)
		{
			System.gc();
		}
		return (ScriptInstance.allScripts.count == 0);
	}
	
	public static ObjectList getCallStack()
	{
		return ScriptInstance.currentScript.traceStack;
	}
	
	public static int getInstructionCount()
	{
		return ScriptInstance.executedOps;
	}
	
	/**
	 * Searches the source name of every function of every script in allScripts, not the function
	 * names, so it tells whether any loaded function came from the given path.
	 */
	public static boolean hasFunction(String title)
	{
		ScriptInstance script;
		
		for (int i = 0; i < ScriptInstance.allScripts.count; i++)
		{
			script = (ScriptInstance)ScriptInstance.allScripts.items[i];
			Enumeration fnames = script.functions.keys();
			
			while (fnames.hasMoreElements())
			{
				AnimationData af2 = (AnimationData)script.functions.get(fnames.nextElement());
				
				//Check for script name
				if (af2.name.equals(title))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	//Global variable access
	public static void setGlobal(String key, ScriptValue value)
	{
		ScriptValue stored = (ScriptValue)globals.get(key);
		if (stored == null)
		{
			globals.put(key, new ScriptValue(value));
		}
		else
		{
			stored.assign(value);
		}
	}
	
	public static ScriptValue getGlobal(String key)
	{
		return (ScriptValue)globals.get(key);
	}
	
	public static void removeGlobal(String key)
	{
		globals.remove(key);
	}
	
	/**
	 * True if this is the last instance in the shared list, or if it has left the list and one of
	 * its ancestors is the last.
	 */
	public final boolean isActiveChild()
	{
		if (this.instances.indexOf(this) == -1)
		{
			ScriptInstance parent = this.parent;
			
			while (parent != null)
			{
				if (parent == this.instances.peek())
				{
					return true;
				}
				parent = parent.parent;
			}
		}
		else if (this == this.instances.peek())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Equality is identity, which is what ObjectList lookups such as indexOf and remove rely on
	 * when finding this instance.
	 */
	public final boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		return false;
	}
}
