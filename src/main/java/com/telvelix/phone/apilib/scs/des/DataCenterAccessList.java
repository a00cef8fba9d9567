package com.telvelix.phone.apilib.scs.des;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Предоставляет Список-после-входа-в-репозиторий для AbDataExchangeCenter,
 * где хранятся ссылки на значения и сами значения, хранящиеся в 
 * {@link AbDataExchangeCenter#get(DataExchangeCenterKey)}.
 * 
 * Данные хранятся по ссылкам (в качестве ключей)
 *
 */
public class DataCenterAccessList {
	public ArrayList<DataExchangeCenterKey> myKeyList;
	public DataExchangeCenter myCenter;
	
	public DataCenterAccessList() {
		myKeyList = new ArrayList<DataExchangeCenterKey>();
		myCenter = DataExchangeCenter.singleton();
 	}
	
	/**
	 * Связывание со значением на уровне-репозитория.
	 * 
	 * @param pKey
	 */
	public int link(DataExchangeCenterKey pKey) {
		// Duplicates are allowed; the returned size is one more than the index of the new key.
		myKeyList.add(pKey);
		return myKeyList.size();
	}
	
	public boolean unlink(DataExchangeCenterKey pKey) {
		// Removes only the first equal key.
		return myKeyList.remove(pKey);
	}
	
	public void unlinkAll() {
		myKeyList.clear();
	}
	
	/**
	 * Stores under a random UUID, so every call makes a new entry, and its key is linked here.
	 */
	public DataExchangeCenterEntry store(Data pValue) {
		try {
			DataExchangeCenterEntry put = myCenter.put(UUID.randomUUID(), pValue,"" );
			myKeyList.add(put.getKey());
			return put; 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public DataExchangeCenterEntry store(DataExchanger pValue) {
		try {
			DataExchangeCenterEntry put = myCenter.put(UUID.randomUUID(), pValue);
			myKeyList.add(put.getKey());
			return put; 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public int length(){
		return myKeyList.size();
	}
	
	public DataExchanger getExchanger(int pIndex) {
		DataExchangeCenterKey pKey = getKey(pIndex);
		return myCenter.get(pKey);
	}
	
	/**
	 * Copies the key list but shares the centre and the values it holds.
	 */
	public DataCenterAccessList copy() {
		DataCenterAccessList e = new DataCenterAccessList();
		e.myKeyList.addAll(myKeyList);
		return e;
	}
	
	public DataExchangeCenterKey getKey(int pIndex){
		return myKeyList.get(pIndex);
	}
	
	/**
	 * An index out of range throws IndexOutOfBoundsException, and a key the centre lacks may give
	 * null.
	 */
	public Data getData(int pIndex){
		DataExchanger exchanger = getExchanger(pIndex);
		return exchanger == null ? null : exchanger.get();
	}

	/**
	 * Replaces the key at pIndex and returns the old one; it does not add a key.
	 */
	public DataExchangeCenterKey put(int pIndex, DataExchangeCenterKey pKey) {
		return myKeyList.set(pIndex, pKey);
	}
	
}
