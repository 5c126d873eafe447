/*
 * Holds action-name string constants in the interface's companion object, so callers read them as
 * RecodeFiled.ACTION_ names.
 */
package com.renberia.app.entity

interface RecodeFiled {
    companion object {
        //Activiton，initial_work_enter，
        const val ACTION_OPEN_WORKS_LIST = "Activiton"
        const val ACTION_OPEN_WORKS = "initial_work_enter"

        //完成n轮对话，
        const val ACTION_MAKE_CHAT = "finish_n_rounds"

        //转化大事件
        const val ACTION_CONVERT = "success_count"
    }
}
