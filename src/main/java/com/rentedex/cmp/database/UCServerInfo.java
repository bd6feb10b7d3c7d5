package com.rentedex.cmp.database;

/**
 * The chat server part of a server entry, kept inside ServerInfo's JSON. Nothing reads its
 * contents yet.
 */
public class UCServerInfo {
}
