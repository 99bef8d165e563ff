/*
 * Wraps a Brick with a position flag and gives two factories that build placeholder wrappers; each
 * Brick holds empty strings, zeros, empty collections and nulls, stamped with the current time.
 */
package com.rentevio.app.model

import com.gardelin.lib.reactcanvas.ReactCell

//position：-1表示第一块顶部砖块 1表示其后的顶部砖块 0表示其他砖块
data class BrickWrapper(var brick: Brick,var position: Int = 0) {
    companion object{
        /**
         * Builds a placeholder whose Brick takes index as its first argument and 0 as its fourth;
         * the wrapper's position is 0, so it counts as an ordinary brick.
         */
        fun adItem(index:Long):BrickWrapper{
            return BrickWrapper(Brick(
                index,
                "",
                "",
                0,
                "",
                0,
                0,
                "",
                "",
                "",
                0,
                emptyList<String>(),
                0,
                0,
                0,
                HashMap<String, Any>(),
                null,
                0,
                emptyList<ReactCell>(),
                null,
                System.currentTimeMillis(),
                0
                ), 0
            )
        }
        /**
         * Differs from adItem only in passing 0 as the first Brick argument and -1 as the fourth.
         */
        fun adBottomItem():BrickWrapper{
            return BrickWrapper(Brick(
                0,
                "",
                "",
                -1,
                "",
                0,
                0,
                "",
                "",
                "",
                0,
                emptyList<String>(),
                0,
                0,
                0,
                HashMap<String, Any>(),
                null,
                0,
                emptyList<ReactCell>(),
                null,
                System.currentTimeMillis(),
                0
                ), 0
            )
        }
    }
}
