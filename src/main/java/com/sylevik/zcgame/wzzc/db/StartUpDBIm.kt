package com.sylevik.zcgame.wzzc.db

import com.sylevik.zcgame.wzzc.db.beans.GameInfoBean

/**
 * Persistence for GameInfoBean records; delete removes a record by game id.
 */
interface StartUpDBIm {

    /**
     * 保存到数据库
     * @param startGameBean GameInfoBean
     */
    fun save(startGameBean: GameInfoBean)

    /**
     * 删除数据库
     * @param game_id 游戏id
     */
    fun delete(game_id: String)

    /**
     * 查询数据库
     * @return List<GameInfoBean>
     */
    fun findStartUpGameList(): List<GameInfoBean>

}
