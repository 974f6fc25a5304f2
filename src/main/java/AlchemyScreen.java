/*
 * Runs one level of a bottle-filling match game on a MIDP canvas. It keeps a fill count per
 * bottle, draws the screen that the byte state selects, and routes key and pointer input to the
 * stage, a five-entry pause menu or a help screen. The constructor builds the stage, except for
 * level kind 2, which gets a help screen instead. handleCommand resets the counters, and loadStage
 * then reads game.levels into the bottle arrays; those arrays are created only by
 * loadStage("next") for kinds 1 and 3, so that call must come before bottles are painted or hit.
 * applyHit moves the fills and switches to state 4 once every bottle is full; computeResult grades
 * the run, and repeated settleScore calls count the score into bonusText. updateTimer drives the
 * intro scroll, which ends by clearing the bottles and entering state 0.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlchemyScreen
{
    /**
     * Milliseconds per second; elapsedMs is divided by this to get whole seconds for the timer bar
     * and the time bonus.
     */
    private static final long SECOND_MS= 1000L;
    
    /**
     * 1 while a tutorial intro set up by loadStage is running, otherwise 0. While it is 1,
     * applyHit neither scales negative hits nor checks for full bottles.
     */
    int phase;
    
    /**
     * Percentage applied to negative hit amounts outside the tutorial phase. It is read from
     * levels[2][3] for kind 3 levels only; at 0, any negative hit becomes 0 (for example
     * -10*0/100).
     */
    private int penalty=0;
    
    boolean hasBonus=false;
    
    /**
     * Time limit in seconds, replaced by levels[2][0] in loadStage("next"). drawTimer divides by
     * it and computeResult scores the seconds left.
     */
    int timeLimit=150;
    /**
     * Default capacities for five bottles. Kind 1 levels overwrite the entries; kind 3 levels
     * replace the array with one sized to their bottle count.
     */
    int[] bottleCapacity = {30,30,30,30,30}; 
    int stageX;
    int stageY;
    int stageWidth;
    int stageHeight;
    Image[] bottleImages;

    /**
     * Screen positions of each bottle image, computed in loadStage alongside bottleImages.
     */
    private int[] bottleXs;
    private int[] bottleYs;
    /**
     * Current amount per bottle, kept within 0..capacity by applyHit. bottleMaxSeen is what paint
     * uses for the drawn fill height.
     */
    int[] bottleFill;  
    int[] bottleMaxSeen;
    /**
     * Set through setBottleDone; paint draws markImage centred over each done bottle.
     */
    private boolean[] bottleDone;
    /**
     * Once true, applyHit stops adding to that bottle and paint overlays the third row of its
     * sprite.
     */
    private boolean[] bottleBroken;
    Image markImage;
    Stage stage;
    HelpScreen helpScreen;
    int baseSize;
    byte level;
    String levelText;
    /**
     * Selects what paint draws and how onKey routes input: 3 is the pause menu, 7 the help screen,
     * 5 the result panel, 4 the completion blink, and 0 passes keys to the stage.
     */
    byte state;
    byte lastState;
    /**
     * Pixel offset of the intro caption; updateTimer raises it by 10 each tick once tickCount
     * passes threshold.
     */
    int scrollY;
    int tickCount;
    /**
     * Highlighted pause-menu row, wrapping within 0..4 in handleMenuKey.
     */
    private int menuIndex;
    /**
     * Size of one grade cell in stone.png; result selects the row.
     */
    int stoneWidth;
    int stoneHeight;
    int result;
    /**
     * Time the pause menu was opened; choosing continue adds the paused span to totalElapsed.
     */
    long stateStartTime;
    long elapsedMs;
    /**
     * Raw bonuses that settleScore counts down into bonusText step by step.
     */
    int timeBonus;
    int scoreBonus;
    /**
     * Digit strings drawn on the result panel; drawScore and drawDigits map each character to a
     * glyph cell.
     */
    String scoreText;
    private String timeText;
    private String bonusText;
    /**
     * Final total shown on the panel together with the grade stone; settleScore copies bonusText
     * into it when it is null and the count-down is done.
     */
    String extraText;
    long totalElapsed;
    boolean showMessage;
    Image backgroundImage;
    MusicPlayer music;
    /**
     * Set when the result panel is left with key -7.
     */
    boolean exitRequested;
    Game game;
    private String[] menuItems;
    /**
     * Number of ticks the intro caption waits before scrolling. The constructor sets 3*20+20/2 =
     * 70; loadStage lowers it to baseSize or raises it for tutorial levels.
     */
    private int threshold;
    /**
     * Set when the pause menu opens the music or help screen.
     */
    boolean fromPauseMenu;
    

    /**
     * Called before loadStage with the same command. It sets state 1; "start" also clears every
     * bottle counter and resets the existing stage, and any other command only resets the score
     * fields and intro counters below.
     */
    final void handleCommand(String command)
    {
        this.state=1;
        if (command.equals("start"))
        {
            for (int i = 0; i < this.bottleFill.length; i++)
            {
                this.bottleFill[i] = 0;
                this.bottleMaxSeen[i] = 0;
                this.bottleDone[i] = false;
                this.bottleBroken[i] = false;
            }
            System.out.println("restart.....................");
            this.stage.reset();
        }
        else if (command.equals("next"))
        {
            // The stage is null when the constructor took the kind 2 branch, so it is built here
            // the first time.
            if (this.stage == null)
                layoutStage();
            else
                this.stage.reset();
        }
        this.scoreBonus=0;
        this.scoreText="0";
        this.timeText="0";
        this.bonusText="0";
        this.elapsedMs=0L;
        this.scrollY=0;
        this.tickCount=0;
    }

    /**
     * Fills in defaults, then either attaches a help screen for kind 2 levels or sets the static
     * item count and lays out the stage. The help branch returns early and leaves stage null.
     */
    public AlchemyScreen(Game game,byte level)
    {
    	baseSize=20;
    	levelText="1";
    	state= 1;
        scrollY= 0;
        tickCount= 0;
        menuIndex= 0;
        stoneWidth= 69;
        stoneHeight= 45;
        result= 0;
        stateStartTime= 0L;
        elapsedMs= 0L;
        digitWidth= 10;
        digitHeight= 10;
        scoreBonus= 0;
        timeBonus= 0;
        scoreText= "0";
        timeText= "0";
        bonusText="0";
        extraText="0";
        this.showMessage=false;
        this.phase=0;
        this.exitRequested=false;
        this.menuItems=new String[]{"continue", "restart", "music", "help", "exit"};
        // 3*20 + 20/2 = 70 ticks.
        this.threshold= 3*baseSize+baseSize / 2; 
        this.fromPauseMenu=false;
        this.game= game;
        this.level=level;
        this.levelText=String.valueOf(level);
        if (game.levels[0][0]== 2)
        {
            this.helpScreen= new HelpScreen(this);
            this.state=7;
           return;
        }
        // Stage.itemCount is static, so it is shared by every Stage; it is set from the target
        // list before the stage is laid out.
        Stage.itemCount= (byte) game.levels[3].length;
        layoutStage();
    }  
    /**
     * Loads the images that paint, drawTimer and the result panel dereference, and creates the
     * music player that the key handlers set the volume on. It must run before paint is called in
     * any state from 0 to 6.
     */
    public final void loadImages()
    {
        timeItemImage= Util.loadImage("/timeitem.png");
        timeMarkImage= Util.loadImage("/timemark.png");
        music= new MusicPlayer("/alchemistmid.mid");
        markImage= Util.loadImage("/mark.png");
        scoreBackground= Util.loadImage("/levelword.png");
        digitImage= Util.loadImage("/levelNo.png");
        selectIcon= Util.loadImage("/selectIcon.png");
        selectDigits= Util.loadImage("/selectNo.png");
        panelImage= Util.loadImage("/panel.png");
        slideImage= Util.loadImage("/slide.png");
        stoneImage= Util.loadImage("/stone.png");
    }
    /**
     * The stage rectangle is the GameConfig cell size times the column and row counts. The static
     * row and column counts are written before the Stage is constructed.
     */
    private void layoutStage()
    {
        stageX= GameConfig.stageX;
        stageY= GameConfig.stageY;
        stageWidth= GameConfig.stageCellWidth*GameConfig.stageColumns;
        stageHeight= GameConfig.stageCellHeight*GameConfig.stageRows;
        Stage.rowCount= GameConfig.stageRows;
        Stage.columnCount= GameConfig.stageColumns;
        this.state=1;
        this.stage= new Stage(this, stageX, stageY, stageWidth, stageHeight);
    }
    /**
     * Always applies the layout from levels[1]. "next" also reads the time limit, speed, targets
     * and bottles; "start" keeps the previous bottles and settings and only redoes the layout and
     * the tutorial setup.
     */
    final void loadStage(String command)
    {
        this.stage.setLayout(this.game.levels[1]);
        if (command.equals("next"))
        {
            // levels[2] holds time limit, drop speed and a bonus flag (1 turns it on), followed by
            // a penalty and sometimes a bonus level for kind 3.
            this.timeLimit=this.game.levels[2][0];
            this.stage.dropSpeed=this.game.levels[2][1];
            this.hasBonus=(this.game.levels[2][2]==1);
            Stage.setTargets(this.game.levels[3]);
            if (this.game.levels[0][0]==1)
            {            	
                // A single value in levels[4] is shared by all five bottles. Otherwise the first
                // five entries give one capacity each.
                if(this.game.levels[4].length == 1){
                    for (int i = 0; i < this.bottleCapacity.length; i++){
                        this.bottleCapacity[i] = this.game.levels[4][0];
                    }
                }else{
                    for (int i = 0; i < this.bottleCapacity.length; i++){
                        this.bottleCapacity[i] = this.game.levels[4][i];
                    }
                }
            	
                // Kind 1 levels always use five bottles, one per column of the bottle sheet.
                this.bottleXs = new int[5]; 
                this.bottleYs = new int[5];
                this.bottleFill = new int[5];
                this.bottleMaxSeen = new int[5];
                this.bottleDone = new boolean[5];
                this.bottleBroken = new boolean[5];
                this.bottleImages = new Image[5];     
                Image bottleSheet;
                // The sheet has five bottle columns and three rows; width is one column.
                int width = (bottleSheet = Util.loadImage("/elementBottle.png")).getWidth()/5;
                // The sheet is five bottles wide, so the bottles sit side by side, centred
                // horizontally.
                int xStart = (ScreenSize.width - bottleSheet.getWidth()) >> 1;
                int startY = this.stageY + this.stageHeight;
                // Centres one sprite row in the gap below the stage; the shift applies to the
                // whole difference. For example, with a screen height of 320, a stage bottom at
                // 260 and a sheet 90 high: 260 + (320-260-30)/2 = 275.
                startY += (ScreenSize.height - this.stageY - this.stageHeight -  bottleSheet.getHeight()/3 >> 1);
                for(int i = 0 ; i < this.bottleXs.length ; i++){
                	this.bottleImages[i] = Image.createImage(bottleSheet,i * width , 0, width, bottleSheet.getHeight(), 0);
                    this.bottleXs[i] =  xStart + i*width; 
                    this.bottleYs[i] = startY;
                }
            }
            else if(this.game.levels[0][0]==3)
            {
               this.penalty=this.game.levels[2][3];
            	// Levels 25 to 29 also read a bonus level from levels[2][4].
            	if((this.level>=25)&&(this.level<=29))
            	{
            	 this.stage.bonusLevel=this.game.levels[2][4];
            	}
            	// For kind 3, levels[4] holds n element ids followed by n capacities. For example,
            	// {2,4,10,20} gives two bottles showing elements 2 and 4, with capacities 10 and
            	// 20.
            	int n=this.game.levels[4].length >> 1;
            	 this.bottleXs = new int[n]; 
                 this.bottleYs = new int[n];
                 this.bottleFill = new int[n];
                 this.bottleMaxSeen = new int[n];
                 this.bottleDone = new boolean[n];
                 this.bottleBroken = new boolean[n];
                 this.bottleCapacity = new int[n];
                 this.bottleImages = new Image[n];
                 Image bottleSheet;
                 int width = (bottleSheet = Util.loadImage("/elementBottle.png")).getWidth()/5;
                 // The width between the stage margins is split into n equal slots, with each
                 // bottle centred in its slot. With a width of 240, stageX 20, n 2 and a bottle
                 // width of 30: space is 100 and x is 55 and 155.
                 int space=(ScreenSize.width-2*this.stageX)/n;
                 int xStart= this.stageX;
                 int startY = this.stageY + this.stageHeight;
                 startY += (ScreenSize.height - this.stageY - this.stageHeight -  bottleSheet.getHeight()/3 >> 1);
                 for(int i = 0 ; i < this.bottleXs.length ; i++)
                 {
                 	// Element id k picks sheet column k-1, so ids run from 1 to 5.
                 	this.bottleImages[i] = Image.createImage(bottleSheet,(this.game.levels[4][i]-1) * width , 0, width, bottleSheet.getHeight(), 0);
                     this.bottleXs[i] =  xStart + i*space+(space-width>>1);
                     this.bottleYs[i] = startY;
                     this.bottleCapacity[i]=this.game.levels[4][i+n];
                 }
            	
            }
        }
        // tutorial levels keep the intro on screen long enough for the guide
        if((this.game.levels[0][0]==1)&&(level==1))
        {
        	   // The intro lasts 25 ticks per target when that exceeds the current threshold; for
        	   // example, 4 targets give 100 > 70, so the caption waits 100 ticks.
        	   Tutorial.itemWeight=10;
         	   Tutorial.hintWeight=5;
         	   Tutorial.matchWeight=10;
        	int total=this.game.levels[3].length*(Tutorial.itemWeight+Tutorial.hintWeight+Tutorial.matchWeight);
        	 if(total>threshold)
        		 threshold=total;
        	 this.phase=1;
        }
        else if((this.game.levels[0][0]==3)&&(this.level==7))
        {
     	   Tutorial.itemWeight=10;
      	   Tutorial.hintWeight=5;
      	   Tutorial.matchWeight=10;
     	// Here the length of levels[5] sets the total, and a larger total gets 35 extra ticks. For
     	// example, 3 entries give 75 > 70, so the threshold becomes 110.
     	int total=(Tutorial.itemWeight+Tutorial.hintWeight+Tutorial.matchWeight)*this.game.levels[5].length;
     	 if(total>threshold)
     		 threshold=total+35;
     	 this.phase=1;
        }
        else
        {
        	// Non-tutorial levels start the caption scroll after 20 ticks.
        	this.phase=0;
          this.threshold=this.baseSize; 
        }
    } 
    private Image timeItemImage;
    private Image timeMarkImage;
    /**
     * States 0, 1, 2, 4, 5 and 6 share the play-screen path with different overlays; 3 shows the
     * pause menu and 7 the help screen.
     */
    final void paint(Graphics graphics)
    {
      switch (this.state)
        {
        case 0:
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
         // The background is loaded lazily on the first frame and drawn from the next frame on.
         if(this.backgroundImage!=null)
         {
         graphics.drawImage(backgroundImage,0,0,0);
         }
          else
          this.backgroundImage=Util.loadImage("/gameBackGround.png");
          // The timer bar spans the band above the stage and is fed whole elapsed seconds.
          drawTimer(graphics, 0, 0 ,ScreenSize.width , this.stageY ,  this.timeLimit,(int)(this.elapsedMs/SECOND_MS));
          // Bottles are skipped until loadStage has cut their images.
          if ((this.bottleImages != null) && (this.bottleImages[0] != null))
          {
          for (int j = 0; j < this.bottleImages.length; j++)
          {             
                if (this.bottleImages[j] != null)
                {
                	 int width = this.bottleImages[j].getWidth();
                     int height = this.bottleImages[j].getHeight()/3;
                     // Unfilled height in pixels. For example, with a height of 30, capacity 30
                     // and a max seen of 10: emptyH = 30 - 10 = 20, so sprite row 1 fills the top
                     // 20 px and row 0 the bottom 10.
                     int emptyH = height - (this.bottleMaxSeen[j] * height/this.bottleCapacity[j]);
                     graphics.setClip(this.bottleXs[j], this.bottleYs[j],  width ,emptyH);
                     graphics.drawImage(this.bottleImages[j], this.bottleXs[j], this.bottleYs[j]-height, 0);
                     graphics.setClip(this.bottleXs[j], this.bottleYs[j]+emptyH,  width ,height - emptyH);
                    graphics.drawImage(this.bottleImages[j], this.bottleXs[j], this.bottleYs[j], 0);
                     
                     // Outside state 4, broken bottles are overlaid with sprite row 2 and done
                     // bottles get the mark.
                     if (this.state!= 4)
                        {
                          if (this.bottleBroken[j])
                          {
                        	  graphics.setClip(this.bottleXs[j], this.bottleYs[j],  width ,height);
                              graphics.drawImage(this.bottleImages[j], this.bottleXs[j], this.bottleYs[j]-2*height, 0);
                          }
                          GameCanvas.flush(graphics);
                          if (this.bottleDone[j])
                            graphics.drawImage(this.markImage, this.bottleXs[j]-(this.markImage.getWidth()-width>>1), this.bottleYs[j]-(this.markImage.getHeight()-height>>1), 0);
                        }
                        // In state 4 every bottle's mark blinks for the first 40 ticks: ticks 0
                        // and 1 show it, 2 and 3 hide it, and so on.
                        if ((this.state == 4) && (this.tickCount < 2*this.baseSize))
                        {
                          GameCanvas.flush(graphics);
                          if ((this.tickCount / 2) % 2 == 0)
                            graphics.drawImage(this.markImage, this.bottleXs[j]-(this.markImage.getWidth()-width>>1), this.bottleYs[j]-(this.markImage.getHeight()-height>>1), 0);
                        }
                             GameCanvas.flush(graphics);                             
                       }
          }
         }
          if (this.stage != null)
            this.stage.paint(graphics);
          GameCanvas.flush(graphics);
          if (this.state == 0)
            GameCanvas.current.drawOverlay(graphics);
          // The bottle drawing leaves a narrow clip, so the full screen is restored before the
          // overlays.
          graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          // Level caption and number sit at 2/5 of the screen height and move up with scrollY. A
          // single-digit level gets a one-glyph gap; longer ones get 3 px.
          if (((this.state == 1) || (this.state == 2))&&(this.scoreBackground!=null))
          {
          	// The digit sheet holds ten glyphs from '0' to '9' side by side.
          	int d_width= this.digitImage.getWidth()/10;
          	int d_height=this.digitImage.getHeight();
          	int scoreX=(ScreenSize.width-this.scoreBackground.getWidth()-2*d_width)>>1;
              int scoreY =( (ScreenSize.height <<1) /5)- scrollY;
              graphics.drawImage(this.scoreBackground, scoreX, scoreY, 0);
              if(this.levelText.length()==1)
            	  drawDigits(graphics,scoreX+this.scoreBackground.getWidth()+d_width,scoreY-2, 0, this.levelText, d_width, d_height, this.digitImage);
              else
            	  drawDigits(graphics,scoreX+this.scoreBackground.getWidth()+3,scoreY-2, 0, this.levelText, d_width, d_height, this.digitImage); 
          }
          if (this.state == 6)
          {
            // Passing -scrollY makes title row 1 move down as scrollY grows.
            drawTitle(graphics, -scrollY, 1);
            GameCanvas.current.drawFrame(graphics, 1, 0);
            GameCanvas.current.drawFrame(graphics, 0, 1);
          }
          // The completion title appears after baseSize ticks of state 4.
          if ((this.state == 4) && (this.tickCount > this.baseSize))
            drawTitle(graphics, scrollY, 0);
          // Result panel: the level number, the score, time and bonus strings, then the final
          // total and the grade stone.
          if (this.state == 5)
          {
          	int panelWidth= this.panelImage.getWidth();
              int panelHeight = this.panelImage.getHeight();
              int startX = ScreenSize.width- panelWidth >> 1;
              int startY =  ScreenSize.height  - panelHeight>> 1;
              graphics.drawImage(this.panelImage, startX, startY, 0);         
              int itemHeight= GameConfig.panelLevelY;
              int dwidth= this.selectDigits.getWidth()/10;
              int dheight=this.selectDigits.getHeight();
              // Icon plus two digit widths, centred across the panel.
              int pw= (panelWidth - this.selectIcon.getWidth() - dwidth*2) >> 1;
              pw+=startX;
              graphics.drawImage(this.selectIcon,pw,startY+itemHeight,0);
              if(this.levelText.length()==1)
            	  pw= pw+this.selectIcon.getWidth()+dwidth*2/4;
              else 
            	  pw= pw+this.selectIcon.getWidth()+2;
              // Digits are centred vertically on the icon.
              drawDigits(graphics, pw, startY+itemHeight-(dheight-(this.selectIcon.getHeight())>>1),  0, this.levelText, dwidth, dheight,this.selectDigits);
              drawScore(graphics, startX + GameConfig.panelScoreX, startY + GameConfig.panelScoreY, this.scoreText);  
              drawScore(graphics, startX + GameConfig.panelTimeX, startY + GameConfig.panelTimeY, this.timeText);
              
              drawDigits(graphics, startX + GameConfig.panelTotalX, startY + GameConfig.panelTotalY, 0, this.bonusText, 
             this.digitWidth, this.digitHeight, this.scoreDigits);
              if (this.extraText != null)
              {
                drawDigits(graphics, startX + GameConfig.panelFinalX, startY + GameConfig.panelFinalY,  0, this.extraText, this.digitWidth, this.digitHeight, this.scoreDigits);
                // The grade badge shows only while timeBonus is under 100 and result is 0..2. It
                // picks row `result` of the stone sheet.
                if ((this.timeBonus < 100) && (this.result >= 0) && (this.result <= 2))
                {
                  graphics.setClip(startX + GameConfig.panelStoneX, startY + GameConfig.panelStoneY, this.stoneWidth, this.stoneHeight);
                  graphics.drawImage(this.stoneImage, startX + GameConfig.panelStoneX, startY + GameConfig.panelStoneY - this.result * this.stoneHeight,0);
                }
              }
              // The slide sheet has two halves: the first slot shows the left half and the second
              // shows the right half by drawing the sheet shifted left by one half.
              int slideWidth = this.slideImage.getWidth() >> 1;
              int slideHeight = this.slideImage.getHeight();
              graphics.setClip(startX + GameConfig.panelSlideFirstX, startY + GameConfig.panelSlideY, slideWidth, slideHeight);
              graphics.drawImage(this.slideImage, startX + GameConfig.panelSlideFirstX, startY + GameConfig.panelSlideY, 0);
              graphics.setClip(startX + GameConfig.panelSlideSecondX, startY + GameConfig.panelSlideY, slideWidth, slideHeight);
              graphics.drawImage(this.slideImage, startX + GameConfig.panelSlideSecondX - slideWidth, startY + GameConfig.panelSlideY, 0);
              GameCanvas.flush(graphics);
          }
          // The message box is drawn centred until the next key, which onKey spends on clearing
          // it.
          if (this.showMessage)
          {
            graphics.setColor(16777215);  
            graphics.fillRoundRect((ScreenSize.width - graphics.getFont().stringWidth("\u6ca1\u6709\u7684\u5173\u5361\u4e86,\u8bf7\u671f\u5f85..") >> 1) - 5, (ScreenSize.height >> 1) - 5, graphics.getFont().stringWidth("\u6ca1\u6709\u7684\u5173\u5361\u4e86,\u8bf7\u671f\u5f85..") + 10, graphics.getFont().getHeight() + 10, 5, 5);
            graphics.setColor(16711680);
            graphics.drawString("\u6ca1\u6709\u7684\u5173\u5361\u4e86,\u8bf7\u671f\u5f85..", ScreenSize.width - graphics.getFont().stringWidth("\u6ca1\u6709\u7684\u5173\u5361\u4e86,\u8bf7\u671f\u5f85..") >> 1, ScreenSize.height >> 1, 0);
            GameCanvas.current.drawFrame(graphics, 1, 1);
          }
          break;
        case 3:
          drawMenu(graphics);
          break;
        case 7:
          // When the help screen has its menu flag set, the pause menu is drawn instead.
          if (this.helpScreen != null)
          {
            if (this.helpScreen.showMenu)
            {
              drawMenu(graphics);
              return;
            }            
            this.helpScreen.paint(graphics);
          }
        }
        
      }
    /**
     * The bar image has two rows. Row 0 is drawn left of the cut and row 1 right of it, and the
     * cut at k+6 moves left in step with elapsed time. For example, with a width of 112, total 150
     * and elapsed 75: k = 100 - 75*100/150 = 50, so the cut is at 56. k is held at 0 after the
     * time limit.
     */
    final void drawTimer(Graphics graphics, int x, int y, int areaWidth, int areaHeight, int totalTime, int elapsed)
    {
        int i = (areaWidth - this.timeItemImage.getWidth())>>1;
        // Centres one bar row vertically within the area.
        int m = (areaHeight - (this.timeItemImage.getHeight()>>1))>>1;
        int k = this.timeItemImage.getWidth() - 12 - (elapsed*(this.timeItemImage.getWidth() - 12)/totalTime);
        if(k<0)
        	k=0;      
        int height=this.timeItemImage.getHeight()>>1;
        graphics.setClip(i, m, k+3*2, height);
        graphics.drawImage(this.timeItemImage, i, m, 0);
        graphics.setClip(i+k+3*2,m,this.timeItemImage.getWidth()-k-3*2,height);
        graphics.drawImage(this.timeItemImage, i, m-height, 0);
        GameCanvas.flush(graphics);
        // The marker image is centred on the cut.
        i=i +k+3*2-(this.timeMarkImage.getWidth()>>1);
        m=m+(height-this.timeMarkImage.getHeight()>>1);
        graphics.drawImage(this.timeMarkImage, i, m, 0);
        GameCanvas.flush(graphics);
    }   
    Image wordImage;
   /**
    * The title sheet has three rows. The first call only loads the image and draws nothing. Row 0
    * or 1 is drawn at 2/5 of the screen height minus offset; any other value draws row 2 at y =
    * offset.
    */
   public final void drawTitle(Graphics graphics, int offset, int row)
   {
     if (this.wordImage == null)
     {
       this.wordImage = Util.loadImage("/gameword.png");      
     }
     else
     {
       int i = (ScreenSize.width - this.wordImage.getWidth()) >> 1;
       int j = (ScreenSize.height << 1) / 5;
       graphics.setClip(i, j - offset, this.wordImage.getWidth(), this.wordImage.getHeight()/3);
       if (row==0)
         graphics.drawImage(this.wordImage, i, j - offset, 0);
       else if (row==1)
         graphics.drawImage(this.wordImage, i, j - (this.wordImage.getHeight()/3) - offset, 0);
       else
       {
         graphics.setClip(i, offset, this.wordImage.getWidth(), this.wordImage.getHeight()/3);
         graphics.drawImage(this.wordImage, i, offset - ((this.wordImage.getHeight()<<1)/3), 0);
       }
     }
     GameCanvas.flush(graphics);
   }   
   /**
    * Five rows of menuRowHeight, centred vertically. Only the selected row gets a highlight, as
    * wide as its item text times menuCharWidth.
    */
   private void drawMenu(Graphics graphics)
   {
     int i=GameConfig.menuRowHeight;
     GameCanvas.current.drawBackground(graphics);     
     int j = (ScreenSize.height - i* 5) >> 1;
     for (int k = 0; k < 5; k++)
     {
       if (this.menuIndex == k)
       {
         int m = this.menuItems[k].length() * GameConfig.menuCharWidth;
         GameCanvas.current.drawHighlight(graphics, (ScreenSize.width - m) >> 1, j + i * k, m, i);
       }
       GameCanvas.current.drawMenuItem(graphics, 0, j + i * k, ScreenSize.width, i, k);
     }
     GameCanvas.current.drawFrame(graphics, 0, 1);
   }  
    /**
     * One count-down step per call: scoreBonus drains first, then timeBonus. The step is 10 to the
     * power of (digits shown minus one), and it is added to bonusText. The shown value subtracts a
     * random amount below step/10 and is held at 0. For example, "2000" gives a step of 1000,
     * scoreBonus 1000, and a shown value of 1000 minus 0..99.
     */
    public final void settleScore()
    {
    	Random random = new Random();
        int i=0;
        int j;
        if(this.scoreBonus>0)
        {
        	j=powerOfTen(this.scoreText.length());
        	this.scoreBonus-=j;
        	i=this.scoreBonus;
        	if (j>=10)
        	{
        	i-=random.nextInt(j/10);        	
        	}
        	if(i<0)
        		i=0;
        	this.scoreText=String.valueOf(i);
        }
        else if(timeBonus>0)
        {
        	j=powerOfTen(this.timeText.length());
        	this.timeBonus-=j;
        	i=this.timeBonus;
        	if (j>=10)
        	{
        	i-=random.nextInt(j/10);        	
        	}
        	if(i<0)
        		i=0;
        	this.timeText=String.valueOf(i); 
        }
        else
        {
        	// With both bonuses drained, bonusText is copied into extraText if that is unset, and
        	// bonusText is left as it is.
        	if(this.extraText==null)
            extraText=bonusText;
            return;
        }
        // j is set on both paths that reach here, because the third branch returns.
        this.bonusText=String.valueOf(Integer.parseInt(this.bonusText)+j);
    }
    /**
     * Returns 10^(digits-1); 0 or 1 digit gives 1 and 4 digits give 1000.
     */
    private static int powerOfTen(int digits)
    {
      int k = 1;
      for (int j = 1; j < digits; j++)
      {
        k *= 10;
      }
      return k;
    }

    Image scoreDigits;
    
    int digitWidth;
    
    int digitHeight;
    Image scoreBackground;
    Image digitImage;
    Image selectIcon;
    Image selectDigits;
    Image panelImage;
    Image slideImage;
    Image stoneImage;
    
     /**
      * Loads the score sheet on first use; it has 11 glyph cells. Each digit is clipped to its own
      * cell, and the sheet is shifted left by (ch-48) cells; for example, '3' moves it three cells
      * left.
      */
     public final void drawScore(Graphics graphics, int x, int y, String text)
  {
    if(this.scoreDigits ==  null)
    {
    	this.scoreDigits=Util.loadImage("/scoreNo.png");
    	this.digitWidth=this.scoreDigits.getWidth()/11;
    	this.digitHeight=scoreDigits.getHeight();
    }
    for(int i=0;i<text.length();i++)
    {
    	char ch;
    	if((ch=text.charAt(i))=='+')
    		graphics.drawImage(scoreDigits,x,y,0);
    	else
    	{
    	graphics.setClip(x+i*this.digitWidth,y,digitWidth,digitHeight);
        graphics.drawImage(this.scoreDigits,x+i*digitWidth-(ch-48)*digitWidth, y,0);
    	}
    }
     GameCanvas.flush(graphics);
   }

    /**
     * Same clipping scheme as drawScore, using the supplied sheet and cell size. The order
     * argument is not read.
     */
    private static void drawDigits(Graphics graphics, int x, int y, int order, String text,int charWidth, int charHeight, Image image)
    {
      int i=charWidth;       
      for (int j = 0; j < text.length(); j++)
      {
        char ch = text.charAt(j);
        graphics.setClip(x + j*i, y, i , charHeight);
        graphics.drawImage(image, x + j*i -(ch-48)*i, y, 0);
      }
      GameCanvas.flush(graphics);
    }
    
  /**
   * Counts intro ticks and scrolls once threshold is passed. The intro ends when scrollY exceeds
   * 2/5 of the screen height. For example, with a height of 320 and threshold 70, scrolling starts
   * at tick 71 and scrollY reaches 130 > 128 on tick 83.
   */
  final void updateTimer()
    {
      tickCount++;
     if(this.tickCount> this.threshold) 
      this.scrollY+=10;
     if(this.scrollY> (ScreenSize.height << 1) /5)
     {
        // totalElapsed holds a start timestamp, which the pause menu's continue later pushes
        // forward by the paused time.
        totalElapsed = System.currentTimeMillis();
        this.tickCount= 0;
        this.scrollY= 0;
        // Bottle counters are cleared so that fills made during the tutorial intro do not carry
        // into play.
        for (int i = 0; i < this.bottleFill.length; i++)
        {
        	this.bottleFill[i] = 0;
        	this.bottleMaxSeen[i] = 0;
        	this.bottleDone[i] = false;
        	this.bottleBroken[i] = false;
        }
        phase=0;
        Tutorial.findHint();
        this.state= 0;
     }  
    }
    /**
     * element is a 1-based position in levels[3]. Negative amounts are scaled by penalty percent
     * outside the tutorial; for example, -10 at 50% becomes -5. Elements without a bottle are
     * ignored.
     */
    final void applyHit(int element, int amount)
    {
    	if((amount<0)&&(phase==0))
    		amount=amount*this.penalty/100;
        int i;
        if ((i = findBottleIndex(element-1)) == -1)
          return;
        // A broken bottle takes no more amount, but the clamps below still apply to it.
        if(!this.bottleBroken[i])
        this.bottleFill[i] += amount;
    
     
        if (this.bottleFill[i] < 0)
          this.bottleFill[i] = 0;
        // Reaching capacity outside the tutorial clamps the fill. If the drawn maximum is still
        // below capacity, the bottle is marked broken and 2000 points are added.
        if ((this.bottleFill[i] >= this.bottleCapacity[i])  && (phase==0))
        {
          int j;
          this.bottleFill[i] = this.bottleCapacity[i];
          if (this.bottleMaxSeen[i] < this.bottleCapacity[i])
          {
        	  this.bottleBroken[i]= true;
        	  scoreBonus += 2000;
        	  scoreText = String.valueOf(scoreBonus);
          }
          j = 1;
          // j stays 1 only when no bottle is below capacity; that switches to state 4.
          for (int k = 0; k < this.bottleFill.length; k++)
          {
            if (this.bottleFill[k] < this.bottleCapacity[k])
            {
              j = 0;
            }
          }
          if (j != 0)
        	  
            this.state= 4;
        }
    }
    // grades the finished level: 0 best stone, 1 normal, 2 poor
    final void computeResult()
    {
    	// The time bonus is 30000 plus 40 per second left, floored at 0. For example, a 150 s
    	// limit with 100 s elapsed gives 30000 + 50*40 = 32000.
    	this.timeBonus=(int)(30*1000+(this.timeLimit-this.elapsedMs/SECOND_MS)*40);
        if (this.timeBonus<0)
          this.timeBonus = 0;
        this.timeText=String.valueOf(this.timeBonus);
        this.bonusText="0";
        System.out.println("\u5f97\u5230\u7684\u5206\u6570\u662f:"+this.timeBonus+":"+scoreBonus);
        int elementScore=0;
        int baseScore=0;
        if(this.game.levels[0][0]==1)
        {
        	// Kind 1 example: a limit of 150 gives 26000, then 19500+20000 = 39500. A speed of 500
        	// adds 8*1250+5000, giving 54500; a layout of 18 adds 0+5000, giving 59500. A single
        	// capacity of 30 gives elementScore 3000.
        	int timeScore=this.timeLimit*40+20*1000;
            timeScore=timeScore*3/4+20000;
            baseScore=timeScore+((900-this.game.levels[2][1])/50*1250+5000);
            baseScore=baseScore+(6-this.game.levels[1].length/3)*2500+5000;
            if (this.game.levels[4].length==1)
            {
            	elementScore=elementScore+this.game.levels[4][0]*20*5;
            }
            else
            {
            for(int i=0;i<this.game.levels[4].length;i++)
            	elementScore=elementScore+this.game.levels[4][i]*20;
            }
        }
        else if(this.game.levels[0][0]==3)
        {
        	// Fewer bottles and fewer targets raise the time share. Only the capacity half of
        	// levels[4] counts toward elementScore.
        	int bottleCount=this.game.levels[4].length/2;
        	int timeScore=this.timeLimit*40+20*1000;
            timeScore=timeScore*3/4+(5-bottleCount)*25*200+(7-this.game.levels[3].length)*1000;
            baseScore=timeScore+((900-this.game.levels[2][1])/50*1250+5000);
            baseScore=baseScore+(6-this.game.levels[1].length/3)*2500+5000;
            for(int i=0;i<bottleCount;i++)
            elementScore=elementScore+this.game.levels[4][i+bottleCount]*20;
        }        
        // The grade bands are total ≥ base+1.5×element for 0, ≥ base+element for 1, and ≥
        // base+element/2 for 2. In the kind 1 example, grade 0 needs 59500+45000 = 104500. For
        // other kinds both scores stay 0, so any non-negative total grades 0.
        elementScore=elementScore*10;
        System.out.println("\u80dc\u5229\u5e94\u5f97\u5206:"+elementScore+":"+baseScore+" \u5b9e\u8d28\u5f97\u5206"+(this.scoreBonus+this.timeBonus));
        if((this.scoreBonus+this.timeBonus)>=elementScore*3/2+baseScore)
        {
        	System.out.println("\u6f02\u4eae\u77f3\u5934:"+(elementScore*3/2+baseScore));
        	this.result=0;
        }
        else if(((this.scoreBonus+this.timeBonus)<elementScore*3/2+baseScore)&&((this.scoreBonus+this.timeBonus)>=elementScore+baseScore))
        {
        	System.out.println("\u666e\u901a\u77f3\u5934:"+(elementScore+baseScore));
        	this.result=1;
        }
        else if(((this.scoreBonus+this.timeBonus)<elementScore+baseScore)&&((this.scoreBonus+this.timeBonus)>=elementScore/2+baseScore))
        {
        	System.out.println("\u5783\u573e\u77f3\u5934:"+(elementScore/2+baseScore));
        	this.result=2;
        }
        else
        {
        	// A total below the lowest band still gets 2.
        	this.result=2;
        }       
    }

    /**
     * Unlike applyHit, index here is already 0-based into levels[3].
     */
    final void setBottleDone(int index, boolean done)
    {
      int i;
      if ((i = findBottleIndex(index)) == -1)
        return;
      this.bottleDone[i] = done;
    } 
    /**
     * Mutes the music and hands control back through the canvas fields musicCue and inputMode.
     */
    final void resetToMenu()
    {
      music.setVolume(0);
      MainMidlet.gameCanvas.musicCue= 10;
      MainMidlet.gameCanvas.inputMode= 12;
    }       
    /**
     * A visible message swallows the key. Otherwise keys are handled only when the canvas
     * inputMode is 1. The state is read again after the switch, so a key that opened the pause
     * menu does not reach the stage.
     */
    final void onKey(int key)
    {
      if (this.showMessage)
      {
    	this.showMessage=false;
        return;
      }
      int mode = MainMidlet.gameCanvas.inputMode;
      if (mode == 1)
      {
        if (this.state==7)
        {
          if (this.helpScreen.showMenu)
          {
            handleMenuKey(key);
            return;
          }         
          this.helpScreen.onKey(key);
          return;
        }
        if (this.state==3)
        {
          handleMenuKey(key);
          return;
        }
        if ((this.state== 0)|| (this.state== 5)||(this.state== 6))
          switch (key)
          {
          // In state 5 the volume is restored at 25 per selected step, unless the step is 0, and
          // exit is flagged; in state 6 the level restarts.
          case -7:
            if(this.state== 5)
            {
            if (GameCanvas.current.selectedIndex!=0)
              music.setVolume(GameCanvas.current.selectedIndex*25);
            this.exitRequested=true;
            }
            else if(this.state==6) 
           {
        	this.handleCommand("start");
        	this.loadStage("start");
           }
            break;
          // States 5 and 6 leave to the menu. In play, canvas modes 4 and 5 are switched to 8 and
          // 6; any other mode opens the pause menu, noting the time and muting the music.
          case -6:
        	  if ((this.state== 5)||(this.state== 6))
                  resetToMenu();
        	  else
        	  {
              if ( GameCanvas.current.mode== 4)
            	{
        		   GameCanvas.current.setMode(8);
            	 }
              else if ( GameCanvas.current.mode== 5)
            	{
        		   GameCanvas.current.setMode(6);
            	 }
              else 
              {
              this.state=3;            
              GameCanvas.current.setMode(7);
              this.stateStartTime= System.currentTimeMillis();
               music.setVolume(0);
              }
        	  }
          }
        if (this.state== 0)
          this.stage.onKey(key);
      }
    }   
    /**
     * Keys -2/56 and -1/50 move the selection and wrap at both ends; -4/54 and -3/52 are ignored.
     * Selecting handles continue, restart, music, help and exit by index.
     */
    private void handleMenuKey(int key)
    {
      switch (key)
      {
      case -6:
        // soft key selects "continue"
        this.menuIndex = 0;
      case -5:
      case 53:
        switch (this.menuIndex)
        {
        case 0:
          // Selected step times 25, so step 4 sets the volume to 100; step 0 leaves the muted
          // volume.
          if (GameCanvas.current.selectedIndex!=0)
        	
          music.setVolume(GameCanvas.current.selectedIndex*25);
          if ((this.helpScreen != null) && (this.helpScreen.showMenu))
          {
            this.helpScreen.showMenu = false;
            return;
          }     
          this.state= 0;
          // Adds the pause length to totalElapsed, so the paused time is not counted against the
          // level.
          this.totalElapsed += System.currentTimeMillis() - this.stateStartTime;
          return;
        case 1:
          if (GameCanvas.current.selectedIndex!=0)
          	
          music.setVolume(GameCanvas.current.selectedIndex*25);
          if ((this.helpScreen != null) && (this.helpScreen.showMenu))
          {
            this.helpScreen.close();
            return;
          }        
          // handleCommand must run first so counters and the stage are reset before the layout is
          // reapplied; bottles and settings from the last "next" are kept.
          this.handleCommand("start");
          this.loadStage("start");
          return;
        case 2:
          this.fromPauseMenu= true; 
          GameCanvas.current.savedIndex=GameCanvas.current.selectedIndex;
          GameCanvas.current.enterState(4); 
          MainMidlet.gameCanvas.inputMode= 0;
          GameCanvas.current.nextScreen=2;              
          return;
        case 3:       
          this.fromPauseMenu= true;
          GameTexts texts = new GameTexts();
          GameCanvas.current.scrollingText=new ScrollingText(texts.instructions,GameCanvas.current.boxX+(GameConfig.textMargin>>1),GameCanvas.current.boxY+(GameConfig.textMargin>>1),GameCanvas.current.boxWidth-GameConfig.textMargin,GameCanvas.current.boxHeight-GameConfig.textMargin,GameConfig.font);  
          MainMidlet.gameCanvas.inputMode= 0;
          GameCanvas.current.nextScreen=3;   
          return;
        case 4:
        	resetToMenu();
          return;
        }
        return;
      case -4:
      case 54:
        return;
      case -3:
      case 52:
        return;
      case -2:
      case 56:
        this.menuIndex += 1;
        if (this.menuIndex > 4)
          this.menuIndex = 0;
        return;
      case -1:
      case 50:
        this.menuIndex -= 1;
        if (this.menuIndex < 0)
          this.menuIndex = 4;
        return;
    } 
    }
    /**
     * A hit reported by the canvas counts as key -6, which selects continue. Otherwise the touched
     * row is worked out and selected. For example, with rows of 20 on a 320 screen, j is 110 and y
     * 155 gives row 2; y = j+100 gives 5, which is held at 4.
     */
    public final void onPointer(int x, int y)
    {
      if (GameCanvas.current.handlePointer(x, y))
      {
        handleMenuKey(-6);
        return;
      }
      int i = GameConfig.menuRowHeight;
      // The hit area matches drawMenu's layout, five rows of menuRowHeight height, vertically centred.
      int j = (ScreenSize.height - this.menuItems.length  * i) >> 1;
      if ((y < j) || (y > j + this.menuItems.length  * i))
        return;  
     int k;
      if ((k = (y - j) / i) < 0)
        k = 0;
      else if (k >= this.menuItems.length )
        k = this.menuItems.length  - 1;
      this.menuIndex = k;
      handleMenuKey(-5);
  }    

    /**
     * element is 1-based, as in applyHit; -1 means no bottle shows it.
     */
    public final int getBottleX(int element)
    {
      int i;
      if ((i = findBottleIndex(element-1)) == -1)
        return -1;
      return this.bottleXs[i];
    }

    public final int getBottleY(int element)
    {
      int i;
      if ((i = findBottleIndex(element-1)) == -1)
        return -1;
      return this.bottleYs[i];
    }
    
    /**
     * index is a 0-based position in levels[3], resolved to its element id. For kind 3 the id is
     * looked up among the bottle ids in the first half of levels[4]; for example, with
     * {3,5,20,30}, id 5 gives bottle 1 and id 2 gives -1. Other kinds map id k to bottle k-1.
     */
    public final int findBottleIndex(int index)
    {
    	int element=this.game.levels[3][index];
    	if(this.game.levels[0][0]==3)
    	{
    		boolean found=false;
    		for(int i=0;i<this.game.levels[4].length/2;i++)
    		{
    			if (element==this.game.levels[4][i])
    				{
    				found=true;
    				break;
    				}
    		}
    		if(!found)
    		 return -1;
    		else
    		{
    			// The id was found in the first half, so this scan returns a bottle index below n.
    			for(int i=0;i<this.game.levels[4].length;i++)
    			{
    				if (element==this.game.levels[4][i])
    				return i;
    			}
    			return element;
    		}
    		
    	}
    	element=element-1;
    	return element;
    }
}
