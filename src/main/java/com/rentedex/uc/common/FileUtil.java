/*
 * Declares an empty utility class with no members.
 */
package com.rentedex.uc.common;

public class FileUtil {

}
