package com.pelvivia.util;

/**
 * Address of the statistics server. Public and not final: the start and the tests point it at
 * the stub server.
 */
public class ApiConfig {

    /**
     * Ends in a slash, while SERVER_PATH has no leading one.
     */
    public static String SERVER_URL = "https://stats.example/";

    public static String SERVER_PATH = "tj/report";
}
