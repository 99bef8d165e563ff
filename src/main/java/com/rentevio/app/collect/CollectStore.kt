/*
 * Keeps a persistent first-in-first-out queue of event rows in a SQLite table. insertEvent appends
 * one row. loadEvents reads the oldest rows by ascending id, and removeEvents deletes exactly
 * those rows by their rowId, so a caller reads a batch and then removes that same list. trimQueue
 * caps the table by dropping the oldest rows, and queueSize counts them.
 */
package com.rentevio.app.collect

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CollectStore(context: Context) :
    SQLiteOpenHelper(context, "collect.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS ca_queue(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "event_id TEXT NOT NULL," +
                "session_id TEXT," +
                "seq INTEGER," +
                "name TEXT," +
                "time INTEGER," +
                "props TEXT" +
                ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun insertEvent(
        eventId: String,
        sessionId: String,
        seq: Long,
        name: String,
        timeMs: Long,
        propsJson: String,
    ) {
        val values = ContentValues().apply {
            put("event_id", eventId)
            put("session_id", sessionId)
            put("seq", seq)
            put("name", name)
            put("time", timeMs)
            put("props", propsJson)
        }
        writableDatabase.insert("ca_queue", null, values)
    }

    fun loadEvents(limit: Int): List<CollectEvent> {
        val results = mutableListOf<CollectEvent>()
        // All columns are selected, so the indexes 0 to 6 below follow the CREATE TABLE column
        // order; reordering columns there breaks this mapping.
        val cursor: Cursor = readableDatabase.query(
            "ca_queue",
            null,
            null,
            null,
            null,
            null,
            "id ASC",
            limit.toString()
        )
        cursor.use {
            while (it.moveToNext()) {
                // Null text columns fall back to empty strings, and null props fall back to an
                // empty JSON object.
                results += CollectEvent(
                    rowId = it.getLong(0),
                    eventId = it.getString(1),
                    sessionId = it.getString(2) ?: "",
                    seq = it.getLong(3),
                    name = it.getString(4) ?: "",
                    timestamp = it.getLong(5),
                    props = it.getString(6) ?: "{}",
                )
            }
        }
        return results
    }

    fun removeEvents(events: List<CollectEvent>) {
        if (events.isEmpty()) return
        // Ids are Longs, so the joined list holds only digits and commas; for example, rows 3 and
        // 7 become IN (3,7).
        val ids = events.joinToString(",") { it.rowId.toString() }
        writableDatabase.execSQL("DELETE FROM ca_queue WHERE id IN ($ids)")
    }

    fun queueSize(): Long =
        DatabaseUtils.queryNumEntries(readableDatabase, "ca_queue")

    fun trimQueue(maxEvents: Int) {
        val size = queueSize()
        if (size <= maxEvents) return
        // AUTOINCREMENT ids only grow, so the lowest ids are the oldest rows. With 1200 rows and
        // maxEvents 1000, the 200 oldest are deleted.
        val remove = size - maxEvents
        writableDatabase.execSQL(
            "DELETE FROM ca_queue WHERE id IN (" +
                "SELECT id FROM ca_queue ORDER BY id ASC LIMIT $remove" +
                ")"
        )
    }
}
