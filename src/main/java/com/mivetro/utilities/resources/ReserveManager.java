/*
 * A lazily made shared instance keeps one count per name: reserve adds one, and unReserve takes
 * one away and drops the name at one or below. ResourceManager.removeLink deletes a file only
 * while its name is absent, and all three methods lock the instance.
 */
package com.mivetro.utilities.resources;

import java.util.HashMap;

/**
 * Counts, per file name, the controllers that still use the file.
 */
public class ReserveManager {

	private static ReserveManager instance;

	public static synchronized ReserveManager getInstance() {
		if (instance == null) {
			instance = new ReserveManager();
		}
		return instance;
	}

	private HashMap<String, Integer> reservations = new HashMap<String, Integer>();

	public synchronized void reserve(String fileName) {
		Integer count = reservations.get(fileName);
		reservations.put(fileName, count == null ? 1 : count + 1);
	}

	public synchronized void unReserve(String fileName) {
		Integer count = reservations.get(fileName);
		// E.g. reserve twice, unReserve twice: the count goes 2, 1, then the name is removed;
		// unReserving an unknown name changes nothing.
		if (count == null || count <= 1) {
			reservations.remove(fileName);
		} else {
			reservations.put(fileName, count - 1);
		}
	}

	public synchronized boolean isReserved(String fileName) {
		return reservations.containsKey(fileName);
	}
}
