/*
 * Collects shared string and char fragments for building SQLite statements, content and file URI
 * prefixes, MIME types, HTML entities and query operators, so callers join named pieces instead of
 * writing literals.
 */
package com.evvaria.constants;

public interface Str {
    String AMP = "&";
    /**
     * SQL keywords and operators here carry a space on each side, so joining them never runs words
     * together: SELECT + "name" + FROM + "menu" gives " SELECT name FROM menu".
     */
    String AS = " AS ";
    String ASC = " ASC ";
    String DESC = " DESC ";
    String NOTNULL = " NOTNULL ";
    String ISNULL = " ISNULL ";
    String LEFT_JOIN = " LEFT JOIN ";
    String INNER_JOIN = " INNER JOIN ";
    String NOTINDEXED = " notindexed ";
    String FTS3 = "fts3";
    String FTS4 = "fts4";
    String PRIMARY_KEY = " PRIMARY KEY ";
    String ALL = "all";
    String WHEN = " WHEN ";
    String EMPTY = "";
    String MATCH = " MATCH ";
    /**
     * Only opens a trim call, so the caller must close it with BRACE_C_C.
     */
    String TRIM = " trim(";
    String CASE = " CASE ";
    String END = " END ";
    String THEN = " THEN ";
    String ELSE = " ELSE ";
    String UNION = " UNION ";
    /**
     * URI prefixes for media-store content, a photos content provider and local files.
     */
    String CONTENT_MEDIA = "content://media";
    String CONTENT_GOOGLE_PHOTOS = "content://com.google.android.apps.photos.content";
    String FILE_PREFIX = "file://";

    String MINUS = "-";
    String PLUS = "+";
    String MULTIPLY = "*";
    String ZERO = "0";
    String ONE = "1";
    /**
     * Char constants end in _C, and their String twins, where present, hold the same text.
     */
    char SPACE_C = ' ';
    String SPACE = " ";
    char COMMA_C = ',';
    char QUOTE_C = '"';
    char PERCENTS_C = '%';
    char SLASH_C = '/';
    char COLON_C = ':';
    char SEMICOLON_C = ';';
    char DOT_C = '.';
    char BRACE_O_C = '(';
    char BRACE_C_C = ')';
    char FIGURE_BRACE_OPEN_C = '{';
    char FIGURE_BRACE_CLOSE_C = '}';
    char EQUALS_C = '=';
    String EQUALS = "=";
    String APOSTROPHE = " ' ";
    char TAB_C = '\t';
    char NEW_LINE_C = '\n';
    String TRUE = "true";
    String FALSE = "false";
    String NULL = "null";
    /**
     * A negated regex character class that matches one character outside the listed letter ranges,
     * digits and underscore.
     */
    String NON_LIT = "[^a-zA-Z\u0430-\u044f\u0410-\u042f0-9_]";
    String NEW_LINE = "\n";
    String SHARP = "#";
    String MORE_EQUALS = ">=";
    String LESS_EQUALS = "<=";
    String LESS = "<";
    String MORE = ">";
    String EQUALS_SPACES = " = ";
    String MIME_TYPE_JSON = "application/json";
    String MIME_TYPE_IMAGE = "image/*";
    String MIME_TYPE_JPEG = "image/jpeg";
    String MIME_TYPE_PNG = "image/png";
    String UTF_8 = "utf-8";
    /**
     * Same text as SHARP.
     */
    String GRID = "#";
    String SIGN_QUESTION = "?";
    /**
     * In SQLite, || joins strings; it is not a logical OR, which is OR below.
     */
    String SQLITE_OR = " || ";

    String ON = " ON ";
    String SELECT = " SELECT ";
    /**
     * Unlike most SQL fragments here, INSERT_INTO and VALUES have no leading space, so whatever
     * comes before them must supply its own separator.
     */
    String INSERT_INTO = "INSERT INTO ";
    String CREATE_TABLE_IF_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS ";
    String CREATE_VIRTUAL_TABLE = " CREATE VIRTUAL TABLE ";
    String CREATE_VIRTUAL_TABLE_IF_NOT_EXISTS = " CREATE VIRTUAL TABLE IF NOT EXISTS ";
    String FROM = " FROM ";
    String DELETE = " DELETE ";
    String UPDATE = " UPDATE ";
    String SET = " SET ";
    String WHERE = " WHERE ";
    String GROUP_BY = " GROUP BY ";
    String ORDER_BY = " ORDER BY ";
    String VALUES = "VALUES ";
    String USING = " USING ";
    String LIMIT = " LIMIT ";
    String INTERSECT = " INTERSECT ";
    String SNIPPET_OPEN_TAG = "<mark>";
    String SNIPPET_CLOSE_TAG = "</mark>";
    String RDQUO = "&rdquo;";
    String LDQUO = "&ldquo;";
    String MDASH = "&mdash;";

    String AND = " AND ";
    String OR = " OR ";
    String NOT = " NOT ";
    String IN = " IN ";
    String GLOB = " GLOB ";
    String NOT_EQUALS = "<>";
    String LIKE = " LIKE ";
    String IS = " IS ";

    String PATH_SEPARATOR = " / ";
    String DEFIS = " - ";

    String LONGITUDE = "longitude : ";
    String LATITUDE = "latitude : ";
    String LOCATION = "Location ";

    String IS_NOT_NULL = " IS NOT NULL ";

    /**
     * Parameter names and grant-type values from the OAuth 2.0 protocol, as sent in authorization
     * and token requests.
     */
    interface OAuth {
        String CLIENT_ID = "client_id";
        String CLIENT_SECRET = "client_secret";
        String GRANT_TYPE = "grant_type";

        String RESPONSE_TYPE = "response_type";
        String SCOPE = "scope";

        String CODE = "code";
        String REDIRECT_URI = "redirect_uri";

        String REFRESH_TOKEN = "refresh_token";

        String AUTHORIZATION_CODE = "authorization_code";
        String CLIENT_CREDENTIALS = "client_credentials";
    }
}
