package unnamed;

/** Represents a script value. */
public final class ScriptValue
{
	/** The value is empty or undefined. */
	public static final int TYPENULL = 0;
	/** A two-valued logical statement: true or false. */
	public static final int TYPEBOOL = 1;
	/** An integer or fixed value. */
	public static final int TYPENUM = 2;
	/** A Unicode string. */
	public static final int TYPESTRING = 3;
	/** An object reference. */
	public static final int TYPEOBJ = 4;
	/** An array of values. */
	public static final int TYPEARRAY = 5;
	/** A reference to another ScriptValue. */
	public static final int TYPEREF = 6;
	/**
	 * Operator codes for applyOperator and operatorSymbol. Their values do not follow symbol
	 * order, so compare with the constants rather than with ranges.
	 */
	public static final int OR = 8; // ||
	public static final int AND = 9; // &&
	public static final int NOT = 10; // !
	public static final int BIGGER = 2; // >
	public static final int LESSTHEN = 3; // <
	public static final int LESSTHENOREQUAL = 5; // <=
	public static final int BIGGEROREQUAL = 6; // >=
	public static final int EQUALS = 4; // ==
	public static final int NOTEQUALS = 7; // !=
	public static final int ADD = 11; // +
	public static final int MINUS = 12; // -
	public static final int MULT = 13; // *
	public static final int DIVIDE = 14; // /
	public static final int COMPLIS = 15; // -
	public static final int MOD = 16; // %
	public static final int BITWISEOR = 17; // |
	public static final int BITWISEAND = 18; // &
	public static final int BITWISELEFT = 19; // <<
	public static final int BITWISERIGHT = 20; // >>

	/** The type of value stored in this ScriptValue. */
	public int valueType;
	/** The stored numeric value (conditional). */
	public int number;
	/** The stored value (conditional). */
	public Object value;

	/** Initializes a new instance of the ScriptValue class. */
	public ScriptValue()
	{
	}

	/** Initializes a new instance of the ScriptValue class with a numeric value. */
	public ScriptValue(int number)
	{
		setNumber(number);
	}

	/** Initializes a new instance of the ScriptValue class with a string value. */
	public ScriptValue(String value)
	{
		setString(value);
	}

	/** Initializes a new instance of the ScriptValue class and copies the values of another instance. */
	public ScriptValue(ScriptValue other)
	{
		assign(other);
	}

	/** Applies the specified binary operator to this ScriptValue. */
	public final void applyOperator(ScriptValue other, int op)
	{
		// Works in place: the result replaces this left operand. Two booleans only handle OR and
		// AND here; other operators fall through to the later checks.
		if (this.valueType == TYPEBOOL && other.valueType == TYPEBOOL)
		{
			switch (op)
			{
				case OR:
					this.number = (this.number == 0 && other.number == 0) ? 0 : 1;
					return;

				case AND:
					this.number = (this.number != 0 && other.number != 0) ? 1 : 0;
					return;
			}
		}

		// Number pairs use 32-bit int arithmetic. Overflow wraps, and shift counts use only their
		// low five bits.
		if (valueType == TYPENUM && other.valueType == TYPENUM)
		{
			switch (op)
			{
				case ADD:
					this.number += other.number;
					return;

				case MINUS:
					this.number -= other.number;
					return;

				case MULT:
					this.number *= other.number;
					return;

				case DIVIDE:
					// A zero divisor throws ArithmeticException, for MOD as well.
					this.number /= other.number;
					return;

				case MOD:
					this.number %= other.number;
					return;

				case BITWISEOR:
					this.number |= other.number;
					return;

				case BITWISEAND:
					this.number &= other.number;
					return;

				case BITWISELEFT:
					this.number <<= other.number;
					return;

				case BITWISERIGHT:
					this.number >>= other.number;
					return;

				case BIGGER:
					this.valueType = TYPEBOOL;
					this.number = this.number > other.number ? 1 : 0;
					return;

				case LESSTHEN:
					this.valueType = TYPEBOOL;
					this.number = this.number < other.number ? 1 : 0;
					return;

				case LESSTHENOREQUAL:
					this.valueType = TYPEBOOL;
					this.number = this.number <= other.number ? 1 : 0;
					return;

				case BIGGEROREQUAL:
					this.valueType = TYPEBOOL;
					this.number = this.number >= other.number ? 1 : 0;
					return;
			}
		}

		// Values of different types are never equal, so the number 1 does not equal boolean true.
		// Arrays compare by list identity, because ObjectList does not override equals.
		if (op == EQUALS || op == NOTEQUALS)
		{
			if (valueType == other.valueType)
			{
				switch (valueType)
				{
					case TYPENUM:
					case TYPEBOOL:
						valueType = TYPEBOOL;
						this.number = (this.number == other.number) ? 1 : 0;
						break;

					case TYPENULL:
						valueType = TYPEBOOL;
						this.number = 1;
						break;

					default:
						valueType = TYPEBOOL;
						this.number = value.equals(other.value) ? 1 : 0;
						break;
				}

			}
			else
			{
				valueType = TYPEBOOL;
				this.number = 0;
			}

			// NOTEQUALS is the negated result of EQUALS.
			if (op == NOTEQUALS)
				this.number = (this.number == 0) ? 1 : 0;

			return;
		}

		// A null left operand makes logic and comparisons false. Arithmetic takes the right
		// operand, so null + 5 gives 5.
		if (valueType == TYPENULL)
		{
			switch (op)
			{
				case OR:
				case AND:
				case BIGGER:
				case LESSTHEN:
				case BIGGEROREQUAL:
				case LESSTHENOREQUAL:
					setBoolean(false);
					return;

				case ADD:
				case MINUS:
				case MULT:
				case DIVIDE:
				case MOD:
					assign(other);
					return;
			}
		}

		// A null right operand makes comparisons false and leaves this unchanged otherwise, so 5 +
		// null stays 5.
		if (other.valueType == TYPENULL)
		{
			switch (op)
			{
				case OR:
				case AND:
				case BIGGER:
				case LESSTHEN:
				case BIGGEROREQUAL:
				case LESSTHENOREQUAL:
					setBoolean(false);
					return;

				default:
					return;
			}
		}

		// Any other ADD concatenates the text forms: "a" + 1 gives "a1", and true + 1 gives
		// "true1".
		if (op == ADD)
		{
			setString(toString() + other.toString());
			return;
		}

		// Every other combination fails with code 3.
		throw new ScriptException(3, "Invalid operation: " + getTypeName() + " " + operatorSymbol(op) + " " + other.getTypeName());
	}

	/** Copies the values of another ScriptValue instance. */
	public final void assign(ScriptValue other)
	{
		// A shallow copy: strings, objects and arrays end up shared, so an array change shows
		// through both values. Passing null makes this null.
		if (other != null)
		{
			this.valueType = other.valueType;
			this.number = other.number;
			this.value = other.value;
		}
		else
		{
			setNull();
		}
	}

	/** Consists this ScriptValue instance as a boolean value. */
	public final void setBoolean(boolean value)
	{
		// The stored object is dropped only when the type changes.
		if (valueType != TYPEBOOL)
		{
			valueType = TYPEBOOL;
			this.value = null;
		}

		this.number = value ? 1 : 0;
	}

	/** Gets this ScriptValue instance as a boolean value. */
	public final boolean asBoolean()
	{
		// Null counts as false; any non-boolean type fails with code 2. isTrue never throws.
		if (valueType == TYPEBOOL)
			return number != 0;
		else if (valueType == TYPENULL)
			return false;
		else
			throw new ScriptException(2, "Condition not boolean");
	}

	/** Gets a value indicating whether the ScriptValue instance contains a boolean value that evaluates to true. */
	public final boolean isTrue()
	{
		return valueType == TYPEBOOL && number != 0;
	}

	/** Consists this ScriptValue instance as a numeric value. */
	public final void setNumber(int value)
	{
		if (valueType != TYPENUM)
		{
			valueType = TYPENUM;
			this.value = null;
		}

		this.number = value;
	}

	/** Gets a numeric value. */
	public final int getNumber()
	{
		return this.number;
	}

	/** Consists this ScriptValue instance as a string. */
	public final void setString(String value)
	{
		if (valueType != TYPESTRING)
		{
			valueType = TYPESTRING;
			this.number = 0;
		}

		this.value = value;
	}

	/** Gets the string stored in the ScriptValue instance. */
	public final String getString()
	{
		return (String)value;
	}

	/** Stores an object in the ScriptValue instance. */
	public final void setObject(Object value)
	{
		if (valueType != TYPEOBJ)
		{
			valueType = TYPEOBJ;
			this.number = 0;
		}

		this.value = value;
	}

	/** Gets the object stored in the ScriptValue instance. */
	public final Object getObject()
	{
		return this.value;
	}

	/** Sets the value of the element at the specified array index. */
	public final void setIndexed(ScriptValue index, ScriptValue value)
	{
		// A new array has number -1, meaning no struct binding.
		if (valueType != TYPEARRAY)
		{
			valueType = TYPEARRAY;
			this.number = -1;
			this.value = new ObjectList();
		}

		ObjectList vlist = (ObjectList)this.value;

		// Pads the list so that the index exists. For index 3 on an empty list, four elements are
		// added and count becomes 4; an index below count adds none.
		for (int j = index.number - vlist.count; j-- >= 0; )
			vlist.add(new ScriptValue());

		((ScriptValue)vlist.items[index.number]).assign(value);
	}

	/** Gets the value of the element at the specified array index or struct key. */
	public final ScriptValue getIndexed(ScriptValue index, ObjectList structs)
	{
		if (valueType != TYPEARRAY)
			return null;

		ObjectList vlist = (ObjectList)this.value;
		int number = index.number;

		// A string key needs a bound struct (number of at least 0); Binding then maps the name to
		// a slot.
		if (index.valueType == TYPESTRING)
		{
			if (this.number < 0)
				throw new ScriptException(4, "No yet bind struct :" + index.value);

			Binding info = (Binding)structs.items[this.number];
			number = info.lookup((String)index.value);
		}

		// An index past the end gives null rather than throwing.
		if (number >= vlist.count)
			return null;

		return (ScriptValue)vlist.items[number];
	}

	/** Removes the last element of this ScriptValue's array and returns it. */
	public final ScriptValue pop()
	{
		if (valueType == TYPEARRAY)
			return (ScriptValue)((ObjectList)value).pop();

		return null;
	}

	/** Sets the array data of the ScriptValue instance. */
	public final void setArray(ObjectList value)
	{
		if (valueType != TYPEARRAY)
		{
			valueType = TYPEARRAY;
			this.number = -1;
		}

		this.value = value;
	}

	/** Gets the array data of the ScriptValue instance. */
	public final ObjectList getArray()
	{
		// A non-array value is replaced by an empty array, and its previous contents are lost.
		if (valueType != TYPEARRAY)
		{
			valueType = TYPEARRAY;
			this.value = new ObjectList();
			this.number = -1;
		}

		return (ObjectList)value;
	}

	/** Makes this ScriptValue a reference to another ScriptValue. */
	public final void setReference(ScriptValue refVar)
	{
		// Collapses one level so that references always point directly at a value, and dereference
		// needs a single step.
		if (refVar.valueType == TYPEREF)
			refVar = (ScriptValue)refVar.value;

		if (refVar == this)
			throw new ScriptException(4, "Self refer error");

		if (valueType != TYPEREF)
		{
			valueType = TYPEREF;
			this.number = 0;
		}

		this.value = refVar;
	}

	/** Gets the referenced ScriptValue, or this instance if it is not a reference. */
	public final ScriptValue dereference()
	{
		if (valueType == TYPEREF)
			return (ScriptValue)value;

		return this;
	}

	/** Gets the type of value stored in this ScriptValue. */
	public final int getType()
	{
		return valueType;
	}

	/** Gets the type of value stored in this ScriptValue in string form. */
	public final String getTypeName()
	{
		switch (valueType)
		{
			case TYPENULL:
				return "null";

			case TYPEBOOL:
				return "boolean";

			case TYPENUM:
				return "number";

			case TYPESTRING:
				return "string";

			case TYPEARRAY:
				return "arrays";

			case TYPEREF:
				return "refers";

			default:
				return "object";
		}
	}

	/** Sets the value of this ScriptValue instance to null. */
	public final void setNull()
	{
		this.valueType = TYPENULL;
		this.number = 0;
		this.value = null;
	}

	/** Determines whether the specified Object is equal to this ScriptValue. */
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof ScriptValue))
			return false;

		ScriptValue other = (ScriptValue)obj;

		if (this.valueType != other.valueType)
			return false;

		switch (valueType)
		{
			case TYPENULL:
				return true;

			case TYPENUM:
			case TYPEBOOL:
				return this.number == other.number;

			default:
				return this.value.equals(other.value);
		}
	}

	/** Retrieves the hash code of this ScriptValue. */
	public final int hashCode()
	{
		// Kept consistent with equals: numbers and booleans hash to their number, and null hashes
		// to 0.
		switch (valueType)
		{
			case TYPENULL:
				return 0;

			case TYPENUM:
			case TYPEBOOL:
				return this.number;

			default:
				return this.value.hashCode();
		}
	}

	/** Returns a String that represents the current ScriptValue. */
	public final String toString()
	{
		switch (valueType)
		{
			case TYPENULL:
				return "jsnull";

			case TYPEBOOL:
				return this.number == 0 ? "false" : "true";

			case TYPENUM:
				return String.valueOf(this.number);

			case TYPEARRAY:
				StringBuffer sb = new StringBuffer();
				sb.append('[');
				ObjectList vlist = (ObjectList)this.value;
				int count = vlist.size();

				for (int i = 0; i < count; i++)
				{
					sb.append(vlist.get(i).toString());

					if (i < count - 1)
						sb.append(',');
				}

				sb.append(']');
				return sb.toString();
		}

		// The fallback for strings, objects and references.
		return this.value.toString();
	}

	/** Returns a String that represents the specified operator. */
	public static String operatorSymbol(int op)
	{
		switch (op)
		{
			case OR:
				return "||";

			case AND:
				return "&&";

			case NOT:
				return "!";

			case BIGGER:
				return ">";

			case LESSTHEN:
				return "<";

			case LESSTHENOREQUAL:
				return "<=";

			case BIGGEROREQUAL:
				return ">=";

			case EQUALS:
				return "==";

			case NOTEQUALS:
				return "!=";

			case ADD:
				return "+";

			case MINUS:
			// Both minus codes print the same symbol.
			case COMPLIS:
				return "-";

			case MULT:
				return "*";

			case DIVIDE:
				return "/";

			case MOD:
				return "%";

			case BITWISEOR:
				return "|";

			case BITWISEAND:
				return "&";

			case BITWISELEFT:
				return "<<";

			case BITWISERIGHT:
				return ">>";
		}

		return "unknow";
	}
}
