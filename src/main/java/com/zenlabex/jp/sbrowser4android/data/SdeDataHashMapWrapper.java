/*
 * HashMap whose clear, get, containsKey, put and remove each run under a private lock object;
 * other inherited operations, such as size or iteration, are not wrapped.
 */
package com.zenlabex.jp.sbrowser4android.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * 
 * 主要な操作をロックで排他制御するHashMap
 *
 * @param <K> キー
 * @param <V> 値
 */
public class SdeDataHashMapWrapper<K, V> extends HashMap<K, V> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * ロックオブジェクト
	 */
	private transient Object lock = new Object();

	@Override
	public void clear() {
		synchronized (lock) {
			super.clear();
		}
	}

	@Override
	public V get(Object key) {
		synchronized (lock) {
			return super.get(key);
		}
	}

	@Override
	public boolean containsKey(Object key) {
		synchronized (lock) {
			return super.containsKey(key);
		}
	}

	@Override
	public V put(K key, V value) {
		synchronized (lock) {
			return super.put(key, value);
		}
	}

	@Override
	public V remove(Object key) {
		synchronized (lock) {
			return super.remove(key);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The lock is transient, so it is recreated after deserialization before any locked call
		// uses it.
		lock = new Object();
	}

}
