/*
 * Maps each billing period unit to a day count, using fixed lengths of 1, 7, 30 and 365 days.
 */
package com.sysalor.googlepay.data

import java.io.Serializable

enum class CycleUnit : Serializable {
    DAY {
        override fun toDays(cycleCount: Int): Int {
            return cycleCount
        }
    },
    WEEK {
        override fun toDays(cycleCount: Int): Int {
            return cycleCount * 7
        }
    },
    MONTH {
        override fun toDays(cycleCount: Int): Int {
            // Months are a flat 30 days, so MONTH.toDays(2) gives 60 whatever the calendar month.
            return cycleCount * 30
        }
    },
    YEAR {
        override fun toDays(cycleCount: Int): Int {
            return cycleCount * 365
        }
    };

    abstract fun toDays(cycleCount: Int): Int
}
