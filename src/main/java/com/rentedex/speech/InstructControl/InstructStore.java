/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentedex.speech.InstructControl;

public class InstructStore {
}
