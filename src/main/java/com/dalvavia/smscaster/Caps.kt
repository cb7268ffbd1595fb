package com.dalvavia.smscaster

// Все функции — чистые и не лезут в Context/Prefs, поэтому тестируются без Android.
// Кап-строки парсятся через [optionalInt] (пусто/мусор = 0 = без лимита).
object Caps {
    /** Минимальная пауза между SMS, если она задана (больше 0 с). */
    const val MIN_GAP_SEC = 5

    /** Лимит достигнут, если он задан (cap > 0) и попыток сегодня не меньше cap; cap ≤ 0 — без лимита. */
    fun capReached(cap: Int, attemptsToday: Int): Boolean =
        cap > 0 && attemptsToday >= cap

    /** Пауза между SMS: <1 = берём интервал из плана; ≥1 = ваша, но не меньше [MIN_GAP_SEC]. */
    fun gapAfterSend(gapSec: Int, planDelaySec: Long): Long =
        if (gapSec > 0) maxOf(gapSec, MIN_GAP_SEC).toLong() else planDelaySec

    /** Предупреждение: пауза задана, но меньше минуты. */
    fun gapNeedsWarning(gapSec: Int): Boolean = gapSec in 1..59

    /** Парсер опциональной неотрицательной настройки: пусто или мусорная строка = 0 = лимит выключен. */
    fun optionalInt(text: String): Int = text.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0

    /**
     * Авто-подпись: добавляет подпись через перенос строки, если выключатель включён
     * и подпись не пустая; при выключенном выключателе или пустой подписи — оставляет текст без изменений.
     */
    fun withSignature(text: String, useSignature: Boolean, signature: String): String =
        if (useSignature && signature.isNotBlank()) "$text\n${signature.trim()}" else text
}
