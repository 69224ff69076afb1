/*
 * Fetches the audio manager from the context and stores it in SqlStatement.audioManager before
 * opening the condition, so a thread waiting on it sees the stored value.
 */
package playback

import android.content.Context
import android.media.AudioManager
import android.os.ConditionVariable
import media.player.support.SqlStatement

class ContextTask(
    private val context: Context,
    private val condition: ConditionVariable,
) : Runnable {
    override fun run() {
        SqlStatement.audioManager = context.getSystemService("audio") as AudioManager
        condition.open()
    }
}
