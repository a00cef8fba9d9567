/*
 * Accumulates integer bit flags and, optionally, a comma-separated list of names for them. Callers
 * chain calls on the single shared Builder from getBuilder. Its combine then ORs the built value
 * into the flags, appends the name and returns this cast to the subclass type.
 */
package com.telvelix.phone.LibraryDomain.scs.Utilities;

public class FlagSystem<_DERIVED_TYPE_>{
	private int		myFlags;
	private FlagSystem<_DERIVED_TYPE_>.Builder myBuilder = new Builder(this);
	
	private boolean recordNames = true;
	private String	flag_names = "";
	
	public class Builder{
		private int flag_value;
		private String name;
		private FlagSystem<?> myFlagSystem;
		
		protected Builder(FlagSystem<?> formFactory){
			myFlagSystem = formFactory;
		}
		
		/**
		 * bitPos(0).bitPos(2) ORs 1 and 4, giving 5.
		 */
		public FlagSystem<_DERIVED_TYPE_>.Builder bitPos(int posn){
			flag_add(1 << posn);
			return this;
		}
		
		/**
		 * The builder's value and name are not reset here, so a later chain adds to them unless
		 * flag() sets a new value.
		 */
		public _DERIVED_TYPE_ combine(){
			myFlagSystem.combine(flag_value, name);
			return (_DERIVED_TYPE_) myFlagSystem;
		}
		
		public FlagSystem<_DERIVED_TYPE_>.Builder flag(int value){
			flag_value = value;
			return this;
		}
		
		public FlagSystem<_DERIVED_TYPE_>.Builder flag_add(int value){
			flag_value |= value;
			return this;
		}
		
		public FlagSystem<_DERIVED_TYPE_>.Builder name(String name){
			this.name = name;
			return this;
		}
	}
	
	public void clear(){ myFlags = 0; }
	
	protected _DERIVED_TYPE_ combine(int flag, String name){
		myFlags |= flag;
		if (recordNames)
			if (flag_names.length() <=0)
				flag_names = name;
			else
				flag_names = flag_names + ", " + name;
		
		return (_DERIVED_TYPE_) this;
	}
	
	public int get(){ return myFlags; }
	
	
	public FlagSystem<_DERIVED_TYPE_>.Builder getBuilder(){
		return myBuilder;
	}
	
	public boolean has(int flag){ return (myFlags & flag) > 0; }
	
	public void recordNames(boolean set){ recordNames = set; }
	
	@Override
	public String toString() {
		return flag_names;
	}
}
