package de.md.tourenapp;

public class BuildConfig {

    public static boolean DEBUG = true;
}
