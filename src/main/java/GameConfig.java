/*
 * Holds game-wide settings as static, package-visible, non-final fields with fixed starting
 * values: a small plain system font, tile and stage grid sizes, panel text positions, speed,
 * sound, flash and scoring numbers, and a music-format switch. No methods exist, so any class in
 * the package can read these directly or reassign them at run time, and every later reader sees
 * the change.
 */
import javax.microedition.lcdui.Font;

/** Basic game properties */
public final class GameConfig {
    
    /** Default font */
    static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);    
    
    /** Tile height/width */
    static int tileSize=8;

    static int iconSize=8;
    
    /**
     * Equal to stageCellHeight, so stage cells start out square at 29 by 29.
     */
    static int stageCellWidth=29;
    
    static int stageCellHeight=29;

    static int markerRadius=15;
    
    static String resourceBase="alchemistone_able101";
    
    static int footerY=19;    
    
    static int lineGap=12;
    
    static int boardWidth=275; 
        
    static int textMargin=40; 
        
    static int cellHeight=32; 
    
    static int borderWidth=4;
    
    static int stageX=19;
    static int stageY=25;
    static int menuRowHeight=29;
    
    /**
     * Stored as a byte, so it must stay within -128 to 127; it starts equal to maxSpeed.
     */
    static byte startSpeed=3;
    
    static byte maxSpeed=3;
    
    static int menuCharWidth=18;
    
    static int panelLevelY=20;
    
    static int panelScoreX=63;
    
    static int panelScoreY=52;
    
    static int panelTimeX=53;

    static int panelTimeY=67;
    
    static int panelTotalX=63;
    
    static int panelTotalY=85;
    
    static int panelFinalX=101;
    
    static int panelFinalY=102;
    
    static int panelStoneX=50;
    
    static int panelStoneY=137;
    
    static int panelSlideFirstX=135;
    
    static int panelSlideY=156;
    
    static int panelSlideSecondX=10;
    
    /**
     * With stageRows this gives a 7 by 9 grid, 63 cells in all.
     */
    static int stageColumns=7;
        
    static int stageRows=9;
    
    static int pauseY=140;
    
    static int soundDelay=16;
    
    static int soundVolume=17;
    
    static int flashCount=8;
    
    static int flashRate=8;
    
    static int gemValue=25;
    
    static int gemStep=10;
    
    /**
     * The music is played as MIDI; false would play it as MP3.
     */
    static boolean midiMusic=true;
    
    static int sleepStep=10;
    
    static int comboLimit=7;
    
    static int timerLimit=60;
    
    static int pointsStep=10;    
    
}
