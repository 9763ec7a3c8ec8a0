/*
 * Turns a shift configuration into the concrete alarms for one calendar day. calculateForDate or
 * calculateForWeekIndex picks a week pattern, then calculateForWeek reads that day's start, break
 * and end times. Each event becomes a main alarm plus a reminder fifteen minutes earlier, and any
 * whose time is not after nowMillis is dropped. Alarm ids pack day of week, week index and a type
 * code into one integer, and the same formula drives the id enumerations and predicates below. The
 * object holds no mutable state, and schedulingWindow supplies the days callers iterate over.
 */
package com.lansavik.operonda.scheduling

import com.lansavik.operonda.AlarmPersistence.StoredAlarm
import com.lansavik.operonda.ShiftAlarmTypes
import com.lansavik.operonda.scheduling.ShiftConfigPersistence.ShiftConfig
import com.lansavik.operonda.scheduling.ShiftConfigPersistence.WeekConfig
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Computes shift alarms from [ShiftConfig] and a reference [Calendar].
 */
object ShiftAlarmCalculator {

    // Alarm type codes: small repeating range for shift slots.
    private const val TYPE_CODE_SHIFT_START: Int = 100
    /**
     * Every code is below 1000, so id % DAY_MULTIPLIER recovers it. Each event has a base code, a
     * snooze at base plus 10 and a reminder code below the base: shift start is 100, its snooze
     * 110 and its reminder 50.
     */
    private const val TYPE_CODE_BREAK_START: Int = 200
    const val TYPE_CODE_BREAK_START_SNOOZE: Int = 210
    const val TYPE_CODE_BREAK_END: Int = 250
    const val TYPE_CODE_BREAK_END_SNOOZE: Int = 260
    const val TYPE_CODE_BREAK_END_REMINDER: Int = 225
    private const val TYPE_CODE_SHIFT_END: Int = 300
    private const val TYPE_CODE_SHIFT_END_REMINDER: Int = 275
    const val TYPE_CODE_SHIFT_START_SNOOZE: Int = 110
    const val TYPE_CODE_SHIFT_END_SNOOZE: Int = 310
    private const val TYPE_CODE_SHIFT_START_REMINDER = 50
    private const val TYPE_CODE_BREAK_START_REMINDER = 150
    /**
     * These are the codes calculateForWeek produces directly; the snooze codes are left out here
     * and appear only in SHIFT_SESSION_TYPE_CODES.
     */
    private val PLAN_TYPE_CODES: Set<Int> = setOf(
        TYPE_CODE_SHIFT_START,
        TYPE_CODE_BREAK_START,
        TYPE_CODE_BREAK_END,
        TYPE_CODE_SHIFT_END,
        TYPE_CODE_SHIFT_START_REMINDER,
        TYPE_CODE_BREAK_START_REMINDER,
        TYPE_CODE_BREAK_END_REMINDER,
        TYPE_CODE_SHIFT_END_REMINDER,
    )
    private val SHIFT_SESSION_TYPE_CODES: Set<Int> = PLAN_TYPE_CODES + setOf(
        TYPE_CODE_SHIFT_START_SNOOZE,
        TYPE_CODE_BREAK_START_SNOOZE,
        TYPE_CODE_BREAK_END_SNOOZE,
        TYPE_CODE_SHIFT_END_SNOOZE,
    )
    /**
     * A 15-minute offset is 900,000 ms before the event.
     */
    private const val REMINDER_MINUTES_BEFORE = 15
    /**
     * The snooze limits are only written into the main alarm's JSON payload; this object schedules
     * no snoozes itself.
     */
    private const val SNOOZE_MAX_REPEATS = 3
    private const val SNOOZE_INTERVAL_MINUTES = 5
    /**
     * Shift types in this set ignore the week rotation and use the first entry of weeks.
     */
    private val FIXED_TYPES = setOf("fixed", "shift", "partTime")

    /**
     * Picks the week pattern from the date's week of month, or the first week for fixed types,
     * then delegates. Returns an empty list when no weeks are configured.
     */
    fun calculateForDate(
        config: ShiftConfig,
        targetDate: Calendar,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<StoredAlarm> {
        if (config.weeks.isEmpty()) return emptyList()
        val weekConfig = getWeekConfigForDate(config, targetDate) ?: return emptyList()
        return calculateForWeek(config, targetDate, weekConfig, nowMillis)
    }

    /**
     * Unlike calculateForDate, this selects the week by its weekIndex field rather than by list
     * position. An unknown index gives an empty list.
     */
    fun calculateForWeekIndex(
        config: ShiftConfig,
        targetDate: Calendar,
        weekIndex: Int,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<StoredAlarm> {
        if (config.weeks.isEmpty()) return emptyList()
        val weekConfig = config.weeks.find { it.weekIndex == weekIndex } ?: return emptyList()
        return calculateForWeek(config, targetDate, weekConfig, nowMillis)
    }

    private fun calculateForWeek(
        config: ShiftConfig,
        targetDate: Calendar,
        weekConfig: WeekConfig,
        nowMillis: Long,
    ): List<StoredAlarm> {
        // ISO numbering (Monday 1 to Sunday 7) is used as the string key into days, so a Calendar
        // Wednesday (4) looks up "3".
        val dayOfWeek = isoDayOfWeek(targetDate.get(Calendar.DAY_OF_WEEK))
        val dayConfig = weekConfig.days[dayOfWeek.toString()]
        // A day missing from the map or marked inactive yields no alarms at all.
        if (dayConfig == null || !dayConfig.isActive) return emptyList()

        val texts = config.texts
        val weekIndex = weekConfig.weekIndex
        val occurrenceKey = occurrenceKey(targetDate, weekIndex, dayOfWeek)
        val out = mutableListOf<StoredAlarm>()
        val tz = config.timeZone

        // The shift start always falls on targetDate; later events are placed relative to it by
        // shiftEventInstant.
        val shiftStartAt = combineDateAndTime(targetDate, dayConfig.startTime, tz)
        addAlarmWithReminder(
            out,
            shiftStartAt,
            weekIndex,
            dayOfWeek,
            occurrenceKey,
            TYPE_CODE_SHIFT_START,
            TYPE_CODE_SHIFT_START_REMINDER,
            texts.shiftStartTitle,
            texts.shiftStartBody.replace("{name}", config.shiftName),
            texts.reminderShiftStartTitle,
            texts.reminderShiftStartBody,
            "shift_start",
            config,
            nowMillis,
        )

        // Break alarms are added only when a break start time is set, and the break end also needs
        // a positive duration.
        val startBreak = dayConfig.startBreakTime
        if (!startBreak.isNullOrEmpty()) {
            val breakStartAt = shiftEventInstant(targetDate, shiftStartAt, startBreak, tz, isEnd = false)
            addAlarmWithReminder(
                out,
                breakStartAt,
                weekIndex,
                dayOfWeek,
                occurrenceKey,
                TYPE_CODE_BREAK_START,
                TYPE_CODE_BREAK_START_REMINDER,
                texts.breakStartTitle,
                texts.breakStartBody,
                texts.reminderBreakStartTitle,
                texts.reminderBreakStartBody,
                "break_start",
                config,
                nowMillis,
            )
            val durationMinutes = dayConfig.breakDurationMinutes
            if (durationMinutes != null && durationMinutes > 0) {
                // The break end is measured from the resolved break start, so it inherits any roll
                // to the next day. A 30-minute break adds 1,800,000 ms, and the Long literal keeps
                // the product out of Int range.
                val breakEndAt = breakStartAt + durationMinutes * 60_000L
                addAlarmWithReminder(
                    out,
                    breakEndAt,
                    weekIndex,
                    dayOfWeek,
                    occurrenceKey,
                    TYPE_CODE_BREAK_END,
                    TYPE_CODE_BREAK_END_REMINDER,
                    texts.breakEndTitle,
                    texts.breakEndBody,
                    texts.reminderBreakEndTitle,
                    texts.reminderBreakEndBody,
                    "break_end",
                    config,
                    nowMillis,
                )
            }
        }

        // With isEnd true the end must fall strictly after the start. Equal start and end times
        // therefore give a 24-hour shift, and 22:00 to 06:00 yields 06:00 on the next day.
        val shiftEndAt = shiftEventInstant(targetDate, shiftStartAt, dayConfig.endTime, tz, isEnd = true)
        addAlarmWithReminder(
            out,
            shiftEndAt,
            weekIndex,
            dayOfWeek,
            occurrenceKey,
            TYPE_CODE_SHIFT_END,
            TYPE_CODE_SHIFT_END_REMINDER,
            texts.shiftEndTitle,
            texts.shiftEndBody,
            texts.reminderShiftEndTitle,
            texts.reminderShiftEndBody,
            "shift_end",
            config,
            nowMillis,
        )
        // Each event is followed by its reminder, and the list is not sorted by trigger time.
        return out
    }

    /**
     * The main alarm and its reminder are filtered separately. An event 10 minutes ahead keeps its
     * alarm but loses the reminder, whose time has already passed. The reminder's type gets a
     * "_reminder" suffix.
     */
    private fun addAlarmWithReminder(
        out: MutableList<StoredAlarm>,
        triggerAt: Long,
        weekIndex: Int,
        dayOfWeek: Int,
        occurrenceKey: String,
        typeCode: Int,
        reminderTypeCode: Int,
        title: String,
        body: String,
        reminderTitle: String,
        reminderBody: String,
        type: String,
        config: ShiftConfig,
        nowMillis: Long,
    ) {
        addAlarm(out, triggerAt, weekIndex, dayOfWeek, occurrenceKey, typeCode, title, body, type, config, nowMillis)
        addReminder(
            out, triggerAt, weekIndex, dayOfWeek, occurrenceKey, reminderTypeCode,
            reminderTitle, reminderBody, "${type}_reminder", config, nowMillis,
        )
    }

    private fun addReminder(
        out: MutableList<StoredAlarm>,
        triggerAt: Long,
        weekIndex: Int,
        dayOfWeek: Int,
        occurrenceKey: String,
        typeCode: Int,
        title: String,
        body: String,
        type: String,
        config: ShiftConfig,
        nowMillis: Long,
    ) {
        // An event at T gives a reminder at T minus 900,000 ms, which is skipped unless it falls
        // strictly after nowMillis.
        val reminderAt = triggerAt - REMINDER_MINUTES_BEFORE * 60_000L
        if (reminderAt <= nowMillis) return
        // This uses the same id formula as addAlarm with the reminder's own type code, so an
        // event's alarm and its reminder get different ids.
        val alarmId = dayOfWeek * DAY_MULTIPLIER + weekIndex * WEEK_MULTIPLIER + typeCode
        val data = JSONObject().apply {
            put("type", type)
            put("userId", config.userId)
            put("orgId", config.orgId)
            put("configId", config.configId)
            put("dayOfWeek", dayOfWeek.toString())
            put("weekIndex", weekIndex.toString())
            put("occurrenceKey", occurrenceKey)
            put("isReminder", true)
            // Only the shift-start reminder carries tapTarget.
            if (type == "shift_start_reminder") {
                put("tapTarget", "workJourneyInfo")
            }
        }
        out.add(StoredAlarm(alarmId, reminderAt, title, body, data.toString(), "alarm", config.texts.dismissLabel))
    }

    private fun addAlarm(
        out: MutableList<StoredAlarm>,
        triggerAt: Long,
        weekIndex: Int,
        dayOfWeek: Int,
        occurrenceKey: String,
        typeCode: Int,
        title: String,
        body: String,
        type: String,
        config: ShiftConfig,
        nowMillis: Long,
    ) {
        // Events at or before nowMillis are skipped, so recalculating later in the day yields only
        // the remaining alarms.
        if (triggerAt <= nowMillis) return
        // Wednesday (3) in week 1 with shift end (300) gives 3*1000 + 1*10000 + 300 = 13300.
        val alarmId = dayOfWeek * DAY_MULTIPLIER + weekIndex * WEEK_MULTIPLIER + typeCode
        val data = JSONObject().apply {
            put("type", type)
            put("userId", config.userId)
            put("orgId", config.orgId)
            put("configId", config.configId)
            put("dayOfWeek", dayOfWeek.toString())
            put("weekIndex", weekIndex.toString())
            put("occurrenceKey", occurrenceKey)
            // Main alarms carry the snooze settings in their payload, while reminders carry
            // isReminder instead.
            put("snoozeMax", SNOOZE_MAX_REPEATS)
            put("snoozeIntervalMinutes", SNOOZE_INTERVAL_MINUTES)
        }
        out.add(StoredAlarm(alarmId, triggerAt, title, body, data.toString(), "alarm", config.texts.dismissLabel))
    }

    /**
     * Returns calendars for yesterday, today and tomorrow in zone, each keeping now's time of day.
     * Passing the yesterday entry to calculateForDate can still produce break or end events that
     * shiftEventInstant rolled into today.
     */
    fun schedulingWindow(
        zone: TimeZone,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<Calendar> {
        return listOf(-1, 0, 1).map { dayOffset ->
            Calendar.getInstance(zone).apply {
                timeInMillis = nowMillis
                add(Calendar.DAY_OF_YEAR, dayOffset)
            }
        }
    }

    private fun getWeekConfigForDate(config: ShiftConfig, date: Calendar): WeekConfig? {
        if (config.weeks.isEmpty()) return null
        // Fixed-type configs use weeks[0] whatever the date.
        if (config.shiftType in FIXED_TYPES) return config.weeks[0]
        val weekOfMonth = getWeekOfMonth(date)
        val repeatWeeks = config.weeks.size
        if (repeatWeeks == 0) return null
        // The rotation goes by list position: with 2 weeks configured, week of month 3 maps to
        // index 0 and week 4 to index 1.
        val configIndex = (weekOfMonth - 1) % repeatWeeks
        return config.weeks[configIndex]
    }

    private fun getWeekOfMonth(date: Calendar): Int {
        val day = date.get(Calendar.DAY_OF_MONTH)
        val firstDayOfMonth = date.clone() as Calendar
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1)
        val firstDayOfWeek = isoDayOfWeek(firstDayOfMonth.get(Calendar.DAY_OF_WEEK))
        // Counts weeks that start on Monday, with the first partial week as 1. For a month
        // starting on Wednesday (3), day 10 gives ceil(12/7) = 2, and day 5, a Sunday, gives
        // ceil(7/7) = 1.
        return ceil((day + firstDayOfWeek - 1) / 7.0).toInt()
    }

    /**
     * Calendar.SUNDAY is 1, so Sunday maps to 7 and Monday (2) maps to 1.
     */
    private fun isoDayOfWeek(calendarDay: Int): Int =
        if (calendarDay == Calendar.SUNDAY) 7 else calendarDay - 1

    private fun combineDateAndTime(
        date: Calendar,
        time: String,
        timeZone: TimeZone,
    ): Long {
        // Expects "H:mm"-style text. The destructuring throws when there is no colon, toInt throws
        // on non-numeric parts, and any parts after the second are ignored.
        val (hours, minutes) = time.split(":")
        val result = Calendar.getInstance(timeZone).apply {
            // clear() zeroes seconds and milliseconds so instants compare exactly. Year, month and
            // day are read from date in its own zone, but hour and minute are interpreted in
            // timeZone.
            clear()
            set(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH),
                hours.toInt(),
                minutes.toInt(),
            )
        }
        return result.timeInMillis
    }

    // An event that would fall before the shift start is moved to the next day.
    private fun shiftEventInstant(
        targetDate: Calendar,
        shiftStartAt: Long,
        time: String,
        timeZone: TimeZone,
        isEnd: Boolean,
    ): Long {
        val sameDay = combineDateAndTime(targetDate, time, timeZone)
        // The shift end must fall strictly after the shift start, while a break may begin exactly
        // at the shift start.
        if (isEnd && sameDay > shiftStartAt) return sameDay
        if (!isEnd && sameDay >= shiftStartAt) return sameDay
        // Otherwise the same clock time on the following day is used, and at most one day is ever
        // added.
        val next = targetDate.clone() as Calendar
        next.add(Calendar.DAY_OF_MONTH, 1)
        return combineDateAndTime(next, time, timeZone)
    }

    /**
     * DAY_MULTIPLIER exceeds every type code, and WEEK_MULTIPLIER exceeds 7000 plus the largest
     * code, so the three parts never overlap. The largest enumerated id is 90000 + 7000 + 310 =
     * 97,310.
     */
    const val DAY_MULTIPLIER = 1000
    const val WEEK_MULTIPLIER = 10000
    /**
     * Ids at or above this base are rejected by both id predicates below.
     */
    const val TASK_DELAY_ALARM_ID_BASE = 500_000
    const val TASK_DELAY_ALARM_ID_RANGE = 100_000

    fun allShiftPlanAlarmIds(): Sequence<Int> = sequence {
        // Week indexes 0 to 9 are enumerated: 10 weeks × 7 days × 8 codes gives 560 ids.
        for (weekIndex in 0 until 10) {
            for (dayOfWeek in 1..7) {
                for (typeCode in PLAN_TYPE_CODES) {
                    yield(dayOfWeek * DAY_MULTIPLIER + weekIndex * WEEK_MULTIPLIER + typeCode)
                }
            }
        }
    }

    fun allShiftSessionAlarmIds(): Sequence<Int> = sequence {
        // The 12 session codes give 840 ids over the same weeks and days.
        for (weekIndex in 0 until 10) {
            for (dayOfWeek in 1..7) {
                for (typeCode in SHIFT_SESSION_TYPE_CODES) {
                    yield(dayOfWeek * DAY_MULTIPLIER + weekIndex * WEEK_MULTIPLIER + typeCode)
                }
            }
        }
    }

    fun isShiftPlanAlarmId(alarmId: Int): Boolean {
        if (alarmId <= 0) return false
        if (alarmId >= TASK_DELAY_ALARM_ID_BASE) return false
        // A null from ShiftAlarmTypes.parseSlotFromAlarmId rejects the id before the type code is
        // checked.
        if (ShiftAlarmTypes.parseSlotFromAlarmId(alarmId) == null) return false
        // The modulo strips day and week: 13300 % 1000 = 300, the shift end.
        return alarmId % DAY_MULTIPLIER in PLAN_TYPE_CODES
    }

    fun isShiftSessionAlarmId(alarmId: Int): Boolean {
        if (alarmId <= 0 || alarmId >= TASK_DELAY_ALARM_ID_BASE) return false
        if (ShiftAlarmTypes.parseSlotFromAlarmId(alarmId) == null) return false
        return alarmId % DAY_MULTIPLIER in SHIFT_SESSION_TYPE_CODES
    }

    /**
     * Keeps the session ids that isShiftPlanAlarmId rejects, which for ids it parses leaves the
     * snooze codes 110, 210, 260 and 310.
     */
    fun allShiftSnoozeAlarmIds(): Sequence<Int> =
        allShiftSessionAlarmIds().filterNot { isShiftPlanAlarmId(it) }

    /**
     * Produces "yyyy-MM-dd_w<week>d<day>"; week 1 on a Wednesday ends with "_w1d3". The date is
     * formatted in targetDate's own zone, and Locale.US keeps the digits ASCII.
     */
    fun occurrenceKey(targetDate: Calendar, weekIndex: Int, dayOfWeek: Int): String {
        val datePart = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = targetDate.timeZone
        }.format(targetDate.time)
        return "${datePart}_w${weekIndex}d${dayOfWeek}"
    }
}
