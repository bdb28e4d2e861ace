/*
 * Single varargs callback through which RequestDispatcher delivers a finished request to its
 * sender.
 */
package com.alsania.service;

/**
 * Receives the replies RequestDispatcher routes to it by simple class name: objects[0] is the
 * request code, objects[1] the result map and objects[2] the runner's arg1.
 */
public interface ResponseListener {

	public void onResult(Object... objects);

}
