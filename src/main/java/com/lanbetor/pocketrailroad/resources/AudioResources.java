/*
 * Keeps one shared registry of loaded sound effects and music tracks, and plays them by enum key.
 * A loader reads the path lists from getSoundFileList and getMusicFileList, calls init, and hands
 * each loaded asset back through a store overload, which maps the path to its enum constant by
 * list position. Effect playback is skipped while the DisableSound preference is true, but the
 * music methods ignore that preference. A repeating timer task plays random ambient effects, and
 * curBoardMusic remembers the free-play track so it can be paused and resumed.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.lanbetor.gdx.extensions.EncryptedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioResources {
    private static AudioResources instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AudioResources getInstance(){
        if(instance == null){
            instance = new AudioResources();
        }
        return instance;
    }
    
    /**
     * Constants must stay in the same order as the soundFile paths, because store(String, Sound)
     * turns a path's list index into the constant at that ordinal; e.g. fx_button.ogg at index 2
     * maps to button.
     */
    public enum SoundEnum{
        bird1,
        bird2,
        button,
        connected_all,
        connected_one,
        levelPack,
        menu_popout,
        notgood,
        purchased,
        reset,
        river,
        scroll,
        time_up,    
        track,
        train,
        whistle,
        wind,
        win_good,
        win_pefect,
        win_star,
        coins, 
        timer,
    } 
    
    /**
     * Returns null for a key that was never stored, and the play methods below then throw
     * NullPointerException when they call play on it.
     */
    public Sound getSound(SoundEnum audioName) {
        return storedSound.get(audioName);
    }
    
    public Music getMusic(MusicEnum audioName) {
        return storedMusic.get(audioName);
    }
    
    
    /**
     * Reads the DisableSound preference on every call, so a change takes effect on the next
     * effect; the same check repeats in each play method below.
     */
    public void playCoinsSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.coins).play();
        }
    }
    
    public void playTimerSound() {        
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.timer).play();
        }
    }

    public void playButtonSound() {        
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.button).play();
        }
    }
    
    public void playPackSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.levelPack).play();
        }
    }
    
    public void playScrollSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.scroll).play();
        }
    }
    
    public void playPopupSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.menu_popout).play();
        }
    }
    
    public void playResetSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.reset).play();
        }
    }
    
    public void playTrackSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.track).play();
        }
    }
    
    public void playTrainSound() {        
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.train).play();
        }
    }
    
    /**
     * Not gated by DisableSound, so a train effect that is already playing can still be stopped
     * after sound is switched off.
     */
    public void stopTrainSound() {        
        getSound(SoundEnum.train).stop();
    }

    public void playConnectOneSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.connected_one).play();
        }
    }
    
    public void playConnectAllSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.connected_all).play();
        }
    }

    public void playWinGoodSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.win_good).play();
        }
    }

    public void playWinPerfectSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.win_pefect).play();
        }
    }
    
    public void playWinStarSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.win_star).play();
        }
    }

    public void playNotGoodSound() {        
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.notgood).play();
        }
    }

    public void playTimeupSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.time_up).play();
        }
    }
    
    public void playPurchasedSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.purchased).play();
        }
    }

    
    /**
     * Built once on first use and kept after cancel, so playSurroundingSound can schedule the same
     * object again.
     */
    private Task surrondingSoundTask = null;
    public void stopSurroundingSound() {  
        if(surrondingSoundTask != null){
            surrondingSoundTask.cancel();
        }        
    }
    public void playSurroundingSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            // Builds the task only once, so repeated calls never create a second ambient loop.
            if(surrondingSoundTask == null){
                surrondingSoundTask = new Task() {
                    @Override
                    public void run() {
                        // Each run gives each of five effects a 10% chance and silence 50%; e.g.
                        // rand 0.27 fails < 0.1 and < 0.2, passes < 0.3 and plays wind, while 0.73
                        // plays nothing. DisableSound is not checked here, so a running loop
                        // continues until stopSurroundingSound cancels it.
                        double rand = Math.random();       
                        if(rand < 0.1){
                            getSound(SoundEnum.bird1).play();
                        }else if(rand < 0.2){
                            getSound(SoundEnum.bird2).play();
                        }else if(rand < 0.3){
                            getSound(SoundEnum.wind).play();
                        }else if(rand < 0.4){
                            getSound(SoundEnum.river).play();
                        }else if(rand < 0.5){
                            getSound(SoundEnum.whistle).play();
                        }
                    }
                };
            }
            
            // Leaves an already scheduled task alone; otherwise the first run comes after 5
            // seconds, then one every 8 seconds.
            if(!surrondingSoundTask.isScheduled()){
                Timer.schedule(surrondingSoundTask, 5, 8); 
            }
        }
    }
    
    public void playBirdSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            // Picks either bird effect with equal chance.
            if(Math.random()<0.5){
                getSound(SoundEnum.bird1).play();
            }else{
                getSound(SoundEnum.bird2).play();
            }
        }
    }
    
    public void playWindSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.wind).play();
        }
    }
    
    public void playRiverSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.river).play();
        }
    }
    
    public void playWhistleSound() {
        if(!EncryptedPreferences.getInstance().getBoolean("DisableSound", false)){
            getSound(SoundEnum.whistle).play();
        }
    }
    
    /**
     * Stops all four board tracks, whichever is playing, and clears curBoardMusic, so pause and
     * resume do nothing until free-play music starts again.
     */
    public void stopBoardMusic() {
        for (MusicEnum boardMusicName : Arrays.asList(MusicEnum.time_attack, MusicEnum.free_play1, MusicEnum.free_play2, MusicEnum.free_play3)) {
            getMusic(boardMusicName).stop();
        }  
        curBoardMusic = null;
    }

    /**
     * Loops the time-attack track unless it already plays; curBoardMusic is not set, so
     * pauseBoardMusic and resumeBoardMusic leave this track untouched.
     */
    public void playBoardMusicTimeAttck() {
        Music boardMusic = getMusic(MusicEnum.time_attack);
        if(!boardMusic.isPlaying()){
            boardMusic.setLooping(true);
            boardMusic.play();
        }
    }

    public void playBoardMusicFreePlay() {
        // Returns early if any board track, time attack included, is already playing, so a second
        // call never layers another track on top.
        for (MusicEnum boardMusicName : Arrays.asList(MusicEnum.time_attack, MusicEnum.free_play1, MusicEnum.free_play2, MusicEnum.free_play3)) {
            if(getMusic(boardMusicName).isPlaying()){
                return;
            }
        }  
        
        Music boardMusic = null;
        // Splits [0,1) into equal thirds; e.g. rand 0.5 is not below 1/3 but is below 2/3, so
        // free_play2 is chosen.
        double rand = Math.random();        
        if(rand < 1.0/3.0){
            boardMusic = getMusic(MusicEnum.free_play1);
        }else if(rand < 2.0/3.0){
            boardMusic = getMusic(MusicEnum.free_play2);
        }else{
            boardMusic = getMusic(MusicEnum.free_play3);
        }
        
        boardMusic.setLooping(true);
        boardMusic.play();
        // Remembered so pause and resume act on the track actually chosen.
        curBoardMusic = boardMusic;
    }
    
    public void stopStartMenuMusic() {
        getMusic(MusicEnum.startmenu).stop();
    }

    public void playStartMenuMusic() {
        Music startmenuMusic = getMusic(MusicEnum.startmenu);
        if(!startmenuMusic.isPlaying()){
            startmenuMusic.setLooping(true);
            startmenuMusic.play();
        }
        
    }
    
        
    private Music curBoardMusic = null;
    /**
     * Music.pause keeps the playback position, so resumeBoardMusic continues the track instead of
     * restarting it.
     */
    public void pauseBoardMusic() {
        if(curBoardMusic != null){
            curBoardMusic.pause();
        }
    }
    public void resumeBoardMusic() {
        if(curBoardMusic != null){
            curBoardMusic.play();
        }
    }
    
    
    /**
     * Order must match musicFile, since store(String, Music) maps a path to the constant at the
     * same index; e.g. m_startmenu.ogg at index 3 maps to startmenu.
     */
    public enum MusicEnum{
        free_play1,
        free_play2,
        free_play3,
        startmenu,
        time_attack,
    }
    

    /**
     * Paths in SoundEnum order; adding an effect means adding both the constant and the path at
     * the same position.
     */
    private static final List<String> soundFile = Arrays.asList(
            "audio/fx_bird1.ogg",
            "audio/fx_bird2.ogg",
            "audio/fx_button.ogg",
            "audio/fx_connected_all.ogg",
            "audio/fx_connected_one.ogg",
            "audio/fx_levelPack.ogg",
            "audio/fx_menu_popout.ogg",
            "audio/fx_notgood.ogg",
            "audio/fx_purchased.ogg",
            "audio/fx_reset.ogg",
            "audio/fx_river.ogg", 
            "audio/fx_scroll.ogg", 
            "audio/fx_time_up.ogg",  
            "audio/fx_track.ogg", 
            "audio/fx_train.ogg", 
            "audio/fx_whistle.ogg", 
            "audio/fx_wind.ogg", 
            "audio/fx_win_good.ogg", 
            "audio/fx_win_pefect.ogg", 
            "audio/fx_win_star.ogg",
            "audio/fx_coins.ogg",
            "audio/fx_timer.ogg"
    ); 
    private static final List<String> musicFile = Arrays.asList(  
            "audio/m_free_play1.ogg",  
            "audio/m_free_play2.ogg", 
            "audio/m_free_play3.ogg", 
            "audio/m_startmenu.ogg", 
            "audio/m_time_attack.ogg"
    ); 


    /**
     * Returns the shared list itself, which tells the loader which effect files to load.
     */
    public List<String> getSoundFileList(){
        return soundFile;
    }
    public List<String> getMusicFileList(){
        return musicFile;
    }
    
    
    
    
    private Map<SoundEnum,Sound> storedSound = new HashMap<SoundEnum,Sound>();
    private Map<MusicEnum,Music> storedMusic = new HashMap<MusicEnum,Music>();
    /**
     * Empties both maps before a fresh load; until store refills them, every lookup returns null.
     */
    public void init(){
        storedMusic.clear();
        storedSound.clear();
    }
    public void store(SoundEnum soundName, Sound sound){
        storedSound.put(soundName, sound);        
    }
    /**
     * Resolves the path by its index in soundFile; a path not in the list gives index -1 and
     * throws ArrayIndexOutOfBoundsException, and storing a path again replaces the earlier Sound.
     */
    public void store(String file, Sound sound){
        storedSound.put(SoundEnum.values()[soundFile.indexOf(file)], sound);        
    }
    public void store(MusicEnum musicName, Music music){
        storedMusic.put(musicName, music);        
    }
    /**
     * Same index lookup, against musicFile and MusicEnum.
     */
    public void store(String file, Music music){
        storedMusic.put(MusicEnum.values()[musicFile.indexOf(file)], music);        
    }
        
}
