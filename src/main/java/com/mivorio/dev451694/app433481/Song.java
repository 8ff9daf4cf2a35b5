package com.mivorio.dev451694.app433481;

/**
 * A song shown in a row. Rows only hand it on to their click listener.
 */
public class Song {
}
