/*
 * Plays one numbered MIDI resource at a time through a MIDP media Player. play does nothing while
 * soundOn is false. Otherwise it closes any earlier player first and then starts the new one,
 * looping only sound 0. pause and resume stop and restart that same player, and release closes it
 * and clears the field, so later pause or resume calls do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 声音：0 背景音乐，1 答错或超时，2 答对，3 考试格，4 考试不及格，5 考试通过，6 掷骰子，7 毕业。
 * 声音文件是 /sound/0.mid 到 /sound/7.mid。
 */
final class SoundPlayer {
    // 声音开关，由菜单的“聲音”一项切换
    boolean soundOn;
    // 当前播放器，同一时间只播一个声音
    Player player = null;

    public final void play(int sound) {
        if (!soundOn)
            return;
        release();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + sound + ".mid"), "audio/midi");
            if (sound == 0)
                player.setLoopCount(-1); // 背景音乐循环播放
            player.start();
        } catch (Exception exception) {
            System.out.println("声音播放错误\n" + exception);
        }
    }

    public final void pause() {
        try {
            if (player != null)
                player.stop();
        } catch (Exception exception) {
            System.out.println("声音暂停错误\n" + exception);
        }
    }

    public final void resume() {
        try {
            if (player != null)
                player.start();
        } catch (Exception exception) {
            System.out.println("声音继续错误\n" + exception);
        }
    }

    // 停止并释放当前播放器
    public final void release() {
        if (player != null)
            player.close();
        player = null;
    }
}
