import javax.microedition.lcdui.Font;

/** Basic game properties */
public final class GameConfig {
    
    /** Default font */
    static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);    
    
    /** Tile height/width */
    static int tileSize=8;

    static int iconSize=8;
    
    static int rowCount=29;
    
    static int columnCount=29;

    static int markerRadius=15;
    
    /**
     * Base name for resources, used as it stands.
     */
    static String resourceBase="alchemistone_able101";
    
    static int footerY=19;    
    
    static int lineGap=12;
    
    static int boardWidth=275; 
        
    static int cellWidth=40; 
        
    static int cellHeight=32; 
    
    static int borderWidth=4;
    
    static int ballRadius=19;
    static int paddleWidth=25;
    static int paddleY=29;
    
    /**
     * Both speeds are 3, so the starting speed already equals the maximum. As bytes, they only fit
     * -128 to 127.
     */
    static byte startSpeed=3;
    
    static byte maxSpeed=3;
    
    static int shotDelay=18;
    
    static int menuItemHeight=20;
    
    static int levelCountX=63;
    
    static int levelCountY=52;
    
    static int hudMarginX=53;

    static int hudMarginY=67;
    
    static int tileOffsetX=63;
    
    static int tileOffsetY=85;
    
    static int spawnX=101;
    
    static int spawnY=102;
    
    static int exitX=50;
    
    static int exitY=137;
    
    static int titleX=135;
    
    static int titleY=156;
    
    static int scoreStep=10;
    
    static int lives=7;
        
    static int bonusStep=9;
    
    static int pauseY=140;
    
    static int soundDelay=16;
    
    static int soundVolume=17;
    
    static int flashCount=8;
    
    static int flashRate=8;
    
    static int gemValue=25;
    
    static int gemStep=10;
    
    /**
     * Sound starts switched on. Being non-final, this can be changed while the game runs.
     */
    static boolean soundEnabled=true;
    
    static int scoreBonus=10;
    
    static int comboLimit=7;
    
    static int timerLimit=60;
    
    static int pointsStep=10;    
    
}
