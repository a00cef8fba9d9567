/*
 * Accumulates int bit flags plus a comma-separated list of their names. The shared Builder gathers
 * a value with flag, flag_add or bitPos and a name. Its combine ORs them into myFlags through the
 * outer combine, which appends the name to flag_names while recordNames is true; toString returns
 * that list. The Builder keeps its value after combine, so bitPos and flag_add add to the previous
 * flag unless flag() resets it. clear zeroes myFlags but leaves flag_names.
 */
package com.telvelix.phone.apilib.scs.utilities;

public class FlagSystem<_DERIVED_TYPE_>
{
public class Builder
{
	public Builder(FlagSystem<?> caller)
	{
		myFlagSystem = caller;
	}
	//--------------------------------------------------------------------------
	public FlagSystem<?> myFlagSystem;
	public int    flag_value;
	public String name;
	public  Builder name(String name)
	{
		this.name = name;
		return this;
	}
	public  Builder flag(int flag_value)
	{
		this.flag_value = flag_value;
		return this;
	}
	public  Builder flag_add(int flag_value)
	{
		this.flag_value |= flag_value;
		return this;
	}
	/**
	 * bitPos(3) ORs in 1 << 3, that is 8.
	 */
	public  Builder bitPos( int bitPos )
	{
		flag_add( (1 << bitPos) );
		return this;
	}
	public _DERIVED_TYPE_ combine()
	{
		myFlagSystem.combine(flag_value, name);
		return (_DERIVED_TYPE_) myFlagSystem;
	}
}
	//--------------------------------------------------------------------------
public FlagSystem()
{
	myBuilder = new Builder(this);
}
	//--------------------------------------------------------------------------
	public  boolean recordNames = true;
	public  void recordNames(boolean record)
	{
		recordNames = record;
	}
	public  void clear()
	{
		myFlags = 0;
	}
	public  Builder getBuilder()
	{
		return myBuilder;	}
	public _DERIVED_TYPE_ combine(int bit_flag, String name)
	{

		myFlags |= bit_flag;

		if( recordNames )
		{
			if( flag_names.length() > 0)
				flag_names +=  (", " + name);
			else flag_names = name;
		}
		return (_DERIVED_TYPE_) this;
	}

	public boolean has(int flag)
	{
		return (flag & myFlags) > 0;
	}
	public int get()
	{
		return myFlags;
	}

			//--------------------------------------------------------------------------
	public String flag_names = "";
	public Builder myBuilder;
	public int myFlags;
	@Override
	public String toString()
	{
		return flag_names;
	}
}
