/*
 * Keeps the prohibited-word list in memory, loading it from the local database on demand and
 * pulling newer entries from the server. sync asks for words above the highest stored version,
 * saves them, reloads the cache and invokes refresh_prohibit_word so listeners can update.
 */
package com.chat.uikit.message

import com.chat.base.base.WKBaseModel
import com.chat.base.config.WKConstants
import com.chat.base.endpoint.EndpointManager
import com.chat.base.net.IRequestResultListener
import com.chat.base.utils.WKReader
import com.chat.uikit.db.ProhibitWordDB
import com.chat.uikit.enity.ProhibitWord

class ProhibitWordModel private constructor() : WKBaseModel() {
    private var words = ArrayList<ProhibitWord>()

    fun getAll(): List<ProhibitWord> {
        // An empty database leaves the cache empty, so each call queries again until words exist.
        if (words.isEmpty()) {
            words = ProhibitWordDB.getInstance().getAll()
        }
        return words
    }

    fun sync() {
        if (!WKConstants.isLogin()) return
        val version = ProhibitWordDB.getInstance().getMaxVersion()
        request(createService(MsgService::class.java)
            .syncProhibitWord(version), object : IRequestResultListener<List<ProhibitWord>> {
            override fun onSuccess(result: List<ProhibitWord>) {
                if (WKReader.isNotEmpty(result)) {

                        ProhibitWordDB.getInstance().save(result)
                        words.clear()
                        getAll()
                    EndpointManager.getInstance().invokes("refresh_prohibit_word",1)
                }

            }


            // Failures are ignored; the stored version stays the same, so a later sync asks for
            // the same range.
            override fun onFail(code: Int, msg: String?) {
            }
        })
    }


    companion object {
        private object SingletonHolder {
            val holder = ProhibitWordModel()
        }

        val instance = SingletonHolder.holder
    }
}
