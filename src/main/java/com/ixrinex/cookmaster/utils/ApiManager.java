/*
 * Central list of server endpoints, each built by appending a path to BASE_URL. RECIPE and
 * RATE_RECIPE end in a slash so a caller can append an id. Subcategory prefixes IMAGES to its
 * relative image paths.
 */
package com.ixrinex.cookmaster.utils;

public class ApiManager
{
    public static final String BASE_URL = "http://recipes.example/";
    
    public static final String CATEGORIES = BASE_URL + "kind/list";
    public static final String SUBCATEGORIES = BASE_URL + "category/list";
    public static final String RECIPES_IN_SUBCATEGORY = BASE_URL + "recipe/list";
    public static final String SEARCH_BY_INGREDIENTS = BASE_URL + "recipe/search/Ingredients";
    public static final String SEARCH_BY_NAME = BASE_URL + "recipe/search/Name";
    public static final String SEARCH_BY_TIME = BASE_URL + "recipe/search/Duration";

    public static final String INGREDIENTS = BASE_URL + "ingredient/list";

    public static final String RECIPE = BASE_URL + "recipe/get/";

    public static final String IMAGES = BASE_URL + "uploads/";

    public static final String GCM_SUBCSCRIBE = BASE_URL + "subscribe";

    public static final String RATE_RECIPE = BASE_URL + "recipe/rate/";
}
