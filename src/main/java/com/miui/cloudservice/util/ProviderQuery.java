/*
 * Every setter stores into fields of one instance and returns it, and the terminal calls (query,
 * count, insert, update, delete and their aliases) read those fields when they run. A builder can
 * therefore be set up in any order, but it must be complete before a terminal call. The where and
 * args lists only grow, so a reused builder carries every earlier clause and argument into the
 * next call. Argument strings are matched to the '?' placeholders by position across all clauses,
 * so args must be added in the same order as the clauses that use them.
 */
package com.miui.cloudservice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A content provider request put together step by step: the uri, the columns, the where clauses
 * (joined with AND) with their arguments, and then one of query, count, insert, update (execute)
 * or delete. Query results are read into memory, a row's values by column position.
 */
public class ProviderQuery {
    /**
     * Used only to reach the ContentResolver in the terminal calls.
     */
    private final Context context;
    private Uri uri;
    private String[] columns;
    /**
     * Only added to and never cleared, so two where() calls yield two ANDed clauses on every later
     * terminal call.
     */
    private final List<String> where = new ArrayList<String>();
    /**
     * Held as strings in the order added; the provider binds them to '?' placeholders left to
     * right across the joined selection.
     */
    private final List<String> args = new ArrayList<String>();
    /**
     * Read by insert and update only; query, count and delete ignore it.
     */
    private ContentValues values;
    private String sortOrder;

    private ProviderQuery(Context context) {
        this.context = context;
    }

    /**
     * The four static factories are identical, and each returns a fresh builder, so no state is
     * shared between them.
     */
    public static ProviderQuery from(Context context) {
        return new ProviderQuery(context);
    }

    public static ProviderQuery with(Context context) {
        return new ProviderQuery(context);
    }

    public static ProviderQuery of(Context context) {
        return new ProviderQuery(context);
    }

    public static ProviderQuery query(Context context) {
        return new ProviderQuery(context);
    }

    /** " IN (..)" of the values, quoted as SQL strings when the type is String. */
    public static <T> String inClause(Iterator<T> values, Class<T> type) {
        // Example: values 1, 2 with Long.class give " IN (1,2)"; "a" with String.class gives " IN
        // ('a')", because sqlEscapeString wraps the text in single quotes and doubles any quote
        // inside it. An empty iterator gives " IN ()".
        StringBuilder sb = new StringBuilder(" IN (");
        boolean first = true;
        while (values.hasNext()) {
            T value = values.next();
            sb.append(first ? "" : ",");
            // The type is compared by identity, so only String.class gets quoting; every other
            // type is written as String.valueOf(value).
            sb.append(type == String.class ? android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value))
                    : String.valueOf(value));
            first = false;
        }
        return sb.append(")").toString();
    }

    public ProviderQuery uri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Instance overload of the static from(Context): this one sets the uri on an existing builder.
     */
    public ProviderQuery from(Uri uri) {
        return uri(uri);
    }

    public ProviderQuery columns(String... columns) {
        this.columns = columns;
        return this;
    }

    public ProviderQuery project(String... columns) {
        return columns(columns);
    }

    /** The types the columns are read as; a row's values are read with asString/getString or asLong/getLong either way. */
    public ProviderQuery as(Class<?> type) {
        return this;
    }

    public ProviderQuery typed(Class<?> type) {
        return this;
    }

    public ProviderQuery types(Class<?>... types) {
        return this;
    }

    public ProviderQuery where(String clause) {
        where.add(clause);
        return this;
    }

    public ProviderQuery args(Object... values) {
        for (Object value : values) {
            // A null element is stored as the text "null", not as a SQL NULL.
            args.add(String.valueOf(value));
        }
        return this;
    }

    public ProviderQuery selection(String clause) {
        return where(clause);
    }

    public ProviderQuery setValues(ContentValues values) {
        return values(values);
    }

    public ProviderQuery arg(Object value) {
        return args(value);
    }

    public ProviderQuery selectionArgs(Object... values) {
        return args(values);
    }

    public ProviderQuery values(ContentValues values) {
        this.values = values;
        return this;
    }

    public ProviderQuery orderBy(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * Example: where("a=?") then where("b=?") gives "(a=?) AND (b=?)". The parentheses keep an OR
     * inside one clause from binding across the AND. With no clauses it returns null, so the
     * provider gets no selection at all.
     */
    private String buildSelection() {
        if (where.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String clause : where) {
            // The length test is enough to find the first clause, because every appended clause
            // adds at least "()".
            sb.append(sb.length() > 0 ? " AND " : "").append('(').append(clause).append(')');
        }
        return sb.toString();
    }

    private String[] selectionArgs() {
        // Null rather than an empty array when no arguments were added.
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    public QueryResult query() {
        QueryResult result = new QueryResult();
        // Try-with-resources closes the cursor even if reading a row throws. A null cursor is
        // skipped by both the close and the loop, so the result is simply empty.
        try (Cursor c = context.getContentResolver().query(uri, columns, buildSelection(), selectionArgs(), sortOrder)) {
            while (c != null && c.moveToNext()) {
                // The width comes from the cursor, not from columns; with null columns the
                // provider returns whatever columns it has.
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Every column is read as text by position, and SQL NULL stays null, which
                    // getLong later turns into 0.
                    row[i] = c.isNull(i) ? null : c.getString(i);
                }
                result.rows.add(new QueryRow(row));
            }
        }
        return result;
    }

    public QueryResult fetchAll() {
        return query();
    }

    public int countRows() {
        return count();
    }

    public int executeUpdate() {
        return update();
    }

    public int executeDelete() {
        return delete();
    }

    public QueryResult queryAll() {
        return query();
    }

    public QueryResult queryString() {
        return query();
    }

    public QueryResult queryRows() {
        return query();
    }

    public QueryResult queryResult() {
        return query();
    }

    public int queryCount() {
        return count();
    }

    public int count() {
        // Runs the full query and copies every row into memory just to return the size; no COUNT
        // is sent to the provider.
        return query().size();
    }

    public Uri insert() {
        // Uses only uri and values; the selection and args are not sent.
        return context.getContentResolver().insert(uri, values);
    }

    public int update() {
        // Returns the provider's count of changed rows, with values applied to the rows matching
        // the joined selection.
        return context.getContentResolver().update(uri, values, buildSelection(), selectionArgs());
    }

    public int execute() {
        return update();
    }

    public int delete() {
        return context.getContentResolver().delete(uri, buildSelection(), selectionArgs());
    }

    public static class QueryResult implements Iterable<QueryRow> {
        final List<QueryRow> rows = new ArrayList<QueryRow>();

        public boolean isEmpty() {
            return rows.isEmpty();
        }

        public int size() {
            return rows.size();
        }

        /**
         * Throws IndexOutOfBoundsException on an empty result, so check isEmpty first.
         */
        public QueryRow first() {
            return rows.get(0);
        }

        @Override
        public Iterator<QueryRow> iterator() {
            return rows.iterator();
        }
    }

    public static class QueryRow {
        private final String[] values;

        QueryRow(String[] values) {
            this.values = values;
        }

        public String getString(int column) {
            return values[column];
        }

        public long getLong(int column) {
            // Null or "" gives 0; any other text goes to Long.parseLong, so "1.5" or "abc" throws
            // NumberFormatException.
            return TextUtils.isEmpty(values[column]) ? 0 : Long.parseLong(values[column]);
        }

        /**
         * The no-argument forms read column 0, which suits single-column projections.
         */
        public String getString() {
            return getString(0);
        }

        public long getLong() {
            return getLong(0);
        }

        public String asString() {
            return getString();
        }

        public long asLong() {
            return getLong();
        }
    }
}
