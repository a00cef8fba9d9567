/*
 * Wraps a JSONObject together with a side table of arbitrary objects keyed by string that lives
 * outside the JSON. Instance helpers read arrays of objects or typed values out of the JSON and
 * write values or whole collections into it, returning this for chaining, while static helpers do
 * the same on any JSONObject or JSONArray. Writes go through jsonPuts or jsonArrayPut, which
 * branch on the value's exact runtime class; collections pass each element through an InOut mapper
 * before being appended. Several helpers print failures and return null, an empty list or the
 * unchanged JSON instead of throwing.
 */
package com.telvelix.phone.apilib.scs.des;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class Data {
	 
	  public JSONObject myJson;
   
	  // or just typed collection
      public Hashtable<String, Object> myObjects = new Hashtable<String, Object>();
      
      //|||||||||||||||||||||||||||||||||||||||
      
      public Data(){
    	 super();
         myJson = new JSONObject();
      }
      
      public Data( JSONObject pJson){
         super();
         myJson = pJson;
      }
      
      //----------------------------------------------------------
      
      public List<JSONObject> getArray(String pArrayName){
    	  try {
    		  // A missing key, a non-array value or any element that is not an object throws here;
    		  // the exception is printed and null returned, so the caller never sees a partial
    		  // list.
    		  JSONArray array = this.getJson().getJSONArray(pArrayName);
    		  List<JSONObject> obj = new ArrayList<JSONObject>(array.length());
    		  for(int a = 0; a < array.length(); a ++){
    			  obj.add( array.getJSONObject(a));
    		  }
    		  return obj;
    	  } catch (Exception ex) {
    		  ex.printStackTrace();
    		  return null;
    	  }
      }
      
      public <T> List<T> genArrayFromJsons(Class<T> pClass, String pArrayName, String pBranchKey, T pDefault) throws Exception{
          try{
        	  // For each object in the named array, reads field pBranchKey converted by pClass,
        	  // with pDefault as fallback; e.g. [{"n":1},{}] with Integer.class, key n and default
        	  // 0 gives [1, 0]. For numeric and Boolean classes pDefault is unboxed, so a null
        	  // default throws; with JSONObject.class the default is ignored and a missing field
        	  // gives null. A pClass outside the six handled types adds nothing, leaving the list
        	  // shorter than the array.
        	  JSONArray array = this.getJson().getJSONArray(pArrayName);
             List<T> obj = new ArrayList<T>(array.length());
             for(int a = 0; a < array.length(); a ++){
                JSONObject o = array.getJSONObject(a);
                if( pClass.equals(String.class)){
                   obj.add( (T) o.optString(pBranchKey, (String) pDefault));
                } else if( pClass.equals(Integer.class)){
                   obj.add((T) Integer.valueOf(o.optInt(pBranchKey, (Integer) pDefault)));
                } else if( pClass.equals(Long.class)){
                   obj.add((T)Long.valueOf(o.optLong(pBranchKey, (Long) pDefault)));
                } else if( pClass.equals(Double.class)){
                   obj.add( (T)Double.valueOf(o.optDouble(pBranchKey, (Double) pDefault)));
                } else if( pClass.equals(Boolean.class)){
                   obj.add( (T)Boolean.valueOf(o.optBoolean(pBranchKey, (Boolean)pDefault)));
                } else if( pClass.equals(JSONObject.class)){
                   obj.add( (T)o.optJSONObject(pBranchKey));
                }
             }
             return obj;
          } catch (Exception e) {
        	  throw e;
          }
      }
      
      
	  public void visit(String pArr, Each<JSONObject> pEach){
         List<JSONObject> array = this.getArray(pArr);
         // The named array must exist and hold only objects: getArray yields null otherwise and
         // this loop then throws NullPointerException. Indexes passed to pEach start at 0.
         int idx = 0;
         for(JSONObject o : array){
            pEach.each(o, idx++);
         }
      }

      /**
       * Takes pairs (key, value): ("a", 1, "b", "x") puts a=1 and b="x". With an odd count the
       * last key reads past the end, and the exception is printed after the earlier pairs are
       * stored. Boolean, JSONObject and JSONArray values are stored as they are; values of other
       * types are dropped, and a null value throws.
       */
      public static JSONObject jsonPuts(JSONObject pJson, Object... pKeysAndObjects){
         try{
            for(int i = 0;i < pKeysAndObjects.length; i+=2) {
            	String key = pKeysAndObjects[i].toString();
            	Object o = pKeysAndObjects[i + 1];
            	if(o.getClass().equals(String.class)){
            		pJson.put(key, (String) o);
            	} else if(o.getClass().equals(Integer.class)){
            		pJson.put(key, (Integer) o);
            	} else if(o.getClass().equals(Long.class)){
            		pJson.put(key, (Long) o);
            	} else if(o.getClass().equals(Float.class)){
            		// Floats are widened to double, so 1.1f is stored as about 1.100000023841858,
            		// not 1.1.
            		pJson.put(key, (double)((Float) o).floatValue());
            	} else if(o.getClass().equals(Double.class)){
            		pJson.put(key, (Double) o);
            	} else if(o.getClass().equals(BigDecimal.class)){
            		// Stored as a double, so a BigDecimal with more significant digits than a
            		// double holds loses precision.
            		pJson.put(key, ((BigDecimal) o).doubleValue());
            	} else if(o instanceof Boolean || o instanceof JSONObject || o instanceof JSONArray){
            		pJson.put(key, o);
            	}
            }
         } catch (Exception e) {
        	 e.printStackTrace();
         }
         return pJson;
      }
      
      public Data puts(Object... pKeysAndObjects){
    	  jsonPuts(this.getJson(), pKeysAndObjects);
         return this;
      }
      
      public <T> Data put(String pKey, T value){
         try {
        	 // Hands the value to JSONObject.put as is, unlike puts, which filters by type; in
        	 // org.json a null value removes the key, and a rejected value such as a non-finite
        	 // double is printed and skipped.
        	 myJson.put(pKey, value);
         } catch (Exception ex) {
        	ex.printStackTrace();
         }
         return this;
      }
      
      //--------------------------------------------
      
      //<editor-fold defaultstate="collapsed" desc=" operations of collections ">
      
      /**
       * Puts an element into a JSONArray
       * 
       * @param pJsonArray
       * @param pElement
       */
      public static <_ElEMENT_> void jsonArrayPut(JSONArray pJsonArray, _ElEMENT_ pElement) {
          	// Float is widened to Double before storing; every other non-null element, including
          	// Boolean, JSONObject or JSONArray, is appended as it is. A null element throws
          	// NullPointerException from getClass.
          	if(pElement.getClass().equals(String.class)){
        		pJsonArray.put((String) pElement);
        	} else if(pElement.getClass().equals(Integer.class)){
        		pJsonArray.put((Integer) pElement);
        	} else if(pElement.getClass().equals(Long.class)){
        		pJsonArray.put((Long) pElement);
        	} else if(pElement.getClass().equals(Float.class)){
        		pJsonArray.put((Double) ((Float) pElement).doubleValue());
        	} else if(pElement.getClass().equals(Double.class)){
        		pJsonArray.put((Double) pElement);
        	} else {
        		pJsonArray.put(pElement);
        	}
	}
      
      public <_ELEMENTS_, _OUT_> Data putCollection(String pName, _ELEMENTS_... pElements) {
    	  // The varargs are wrapped by Arrays.asList and stored unchanged as a JSON array under
    	  // pName, replacing any existing value there.
    	  return putCollection(pName, Arrays.asList(pElements));
      }
      
      public <_ELEMENTS_, _OUT_> Data putCollection(String pName
    		  , Collection<_ELEMENTS_> pCollection
    		  , InOut<_ELEMENTS_, _OUT_> pInOut) {
    	  // Each element is mapped by pInOut before being appended, e.g. a mapper returning
    	  // String.valueOf turns [1, 2] into ["1", "2"].
    	  processCollection(this.getJson(), pName, pCollection, pInOut);
    	  return this;
    	}
    	
      public <_ELEMENTS_> Data putCollection(String pName, Collection<_ELEMENTS_> pCollection) {
    		  processCollection(this.getJson(), pName, pCollection, new InOut<_ELEMENTS_,_ELEMENTS_>() {
				@Override
				public _ELEMENTS_ call(_ELEMENTS_ pIn) {
					return pIn;
				}
  			});
    		  return this;
    	}
      
    public static <_ELEMENTS_, _OUT_> JSONArray processCollection(JSONObject pJson, String pName
    		, Collection<_ELEMENTS_> pCollection, InOut<_ELEMENTS_ , _OUT_> pInOut) {
    	try {
    		// The array is fully built before it is stored, so an exception from the mapper leaves
    		// pJson untouched and the method returns null.
    		JSONArray jsonArray = processCollection(pCollection, pInOut);
    		pJson.put(pName, jsonArray);
    		return jsonArray;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
	}
    	
    public static <_ELEMENTS_, _OUT_> JSONArray processCollection(Collection<_ELEMENTS_> pCollection
    		, InOut<_ELEMENTS_ , _OUT_> pInOut) {
    		// Elements appear in the collection's own iteration order, so a HashSet gives no fixed
    		// order; a mapper that returns null makes jsonArrayPut throw.
    		Iterator<_ELEMENTS_> iterator = pCollection.iterator();
    		JSONArray jsonArray = new JSONArray();
    		while (iterator.hasNext()) {
    			_OUT_ out = pInOut.call(iterator.next());
    			jsonArrayPut(jsonArray, out);
    		}
    		return jsonArray;
    	}
    	
      public static<_ELEMENTS_> JSONArray processCollection(Collection<_ELEMENTS_> pCollection) {
    	return processCollection(pCollection, new InOut<_ELEMENTS_ , _ELEMENTS_>() {
			@Override
			public _ELEMENTS_ call(_ELEMENTS_ pIn) {
				return pIn;
			}
    	});
    }
    
    /**
     * Arguments come as (targetKey, sourceKey) pairs: transferAsStrings({"a":"x"}, "b", "a")
     * returns {"b":"x"}. An odd count copies nothing and returns an empty object, and a missing
     * source key makes getString throw JSONException.
     */
    public static JSONObject transferAsStrings(JSONObject pJson,String... pTransferences) throws JSONException {
    	JSONObject x = new JSONObject();
    	if(pTransferences.length % 2 == 0){
    		for(int s = 0; s < pTransferences.length; s += 2){
    			String o = pJson.getString(pTransferences[s + 1]);
    			x.put(pTransferences[s], o);
    		}
    	}
    	return x;
    }
    
	//</editor-fold>
      
      //----------------------------------------------------------

      public JSONObject getJson(){
    	  return myJson;
      }

      public Object getObject(String pKey){
         return this.myObjects.get(pKey);
      }

      public void setObject(String pKey, Object pValue){
         // Hashtable rejects null keys and values with NullPointerException, so a null cannot be
         // stored; use remove instead.
         myObjects.put(pKey, pValue);
      }

      public void remove(String pKey){
         myObjects.remove(pKey);
      }
      
      //--------------------------------------------

      public <T> List<T> getTypedArray(Class<T> pClass, String pKey) throws JSONException{
        return getTypedArray(pClass, this.getJson(), pKey);
      }
      
      public static <T> List<T> getTypedArray(Class<T> pClass, JSONObject pJson, String pKey) throws JSONException{
    	  // A missing key or non-array value is printed and gives an empty list, but an element
    	  // that cannot be converted below throws JSONException to the caller.
    	  JSONArray array = null;
    	  try {
    		  array = pJson.getJSONArray(pKey);
    	  } catch (Exception e) {
    		  e.printStackTrace();
    		  return new ArrayList<T>();
    	  }
         int s = array.length();
         List<T> tArray = new ArrayList<T>(s);
         // Known boxed classes convert each element through the matching getter, e.g.
         // Integer.class over [1, "2"] gives [1, 2] because getInt accepts numeric strings; any
         // other class casts raw elements unchecked, so a wrong type only fails later at the
         // caller.
         if(String.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               String t1 = array.getString(i);
               tArray.add((T)t1);
            }
         } else if(Integer.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               int t1 = array.getInt(i);
               tArray.add((T)Integer.valueOf(t1));
            }
         } else if(Double.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               double t1 = array.getDouble(i);
               tArray.add((T)Double.valueOf(t1));
            }
         } else if(JSONObject.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               JSONObject t1 = array.getJSONObject(i);
               tArray.add((T)t1);
            }
         } else if(Boolean.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               boolean t1 = array.getBoolean(i);
               tArray.add((T)Boolean.valueOf(t1));
            }
         } else if(Long.class.equals(pClass)){
            for(int i = 0; i < s; i ++){
               long t1 = array.getLong(i);
               tArray.add((T)Long.valueOf(t1));
            }
         } else {
            for(int i = 0; i < s; i ++){
               tArray.add((T)(array.get(i)));
            }
         }
         return  tArray;
      }
      
      /**
       * Equality uses only JSONObject.equals, which in org.json compares by reference, and
       * myObjects is ignored. hashCode follows the wrapped JSONObject to match.
       */
      @Override
    public boolean equals(Object pObj) {
    	  if(pObj instanceof Data){
    		  Data aData = (Data) pObj;
    		  return aData.getJson().equals(this.getJson());
    	  }
    	  return false;
      }

      @Override
    public int hashCode() {
    	  return this.getJson() == null ? 0 : this.getJson().hashCode();
      }


	
 }
