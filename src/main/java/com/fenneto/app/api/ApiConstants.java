/*
 * Holds request constants: a GraphQL query that fetches androidtv browse items with their video
 * details and images, brace-wrapped placeholder tokens and an image size string.
 */
package com.fenneto.app.api;

public class ApiConstants {
    /**
     * Each piece starts with spaces, so the joined text keeps tokens apart (for example, title and
     * displayString stay separate words), and the ... on VideoItem fragment returns these fields
     * only for items of that type.
     */
    public static String CHANNEL_QUERY = "{" +
            "  tnt {" +
            "    browseNew(platforms: [\"androidtv\"]) {" +
            "      collection {" +
            "        items {" +
            "          ... on VideoItem {" +
            "            title" +
            "            displayString" +
            "            season" +
            "            episode" +
            "            description" +
            "            shortDescription" +
            "            duration" +
            "            actions {" +
            "              itemUrl" +
            "            }" +
            "            images {" +
            "              type" +
            "              url" +
            "            }" +
            "            series {" +
            "              title" +
            "            }" +
            "          }" +
            "        }" +
            "      }" +
            "    }" +
            "  }" +
            "}";

    public static final String TITLE = "{title}";
    public static final String EPISODE_NUMBER = "{episodeNumber}";
    public static final String SEASON_NUMBER = "{seasonNumber}";

    public static final String CHANNEL_IMAGE_RES = "423x350";
}
