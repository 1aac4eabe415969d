package unnamed;

/**
 * A struct registered by name. Its target text names the fields, comma-separated ("x,y,hp"); a
 * field's slot in the bound array is its place in that list.
 */
public final class Binding
{
	public String name;
	public String target;
	
	private String[] fields;
	
	public Binding(String name, String target)
	{
		this.name = name;
		this.target = target;
		this.fields = Util.split(target, ",");
	}
	
	/** The field's slot in the bound array; an unknown field fails with code 4. */
	public final int lookup(String field)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].equals(field))
				return i;
		}
		
		throw new ScriptException(4, "No field :" + field);
	}
	
	/** A value holding the field's slot. */
	public final ScriptValue resolve(String field)
	{
		return new ScriptValue(lookup(field));
	}
	
	/** A binding equals its own name string, so the bindings list finds it by name. */
	public final boolean equals(Object other)
	{
		return name.equals(other);
	}
}
