import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
	private int errorCode;
	private String errorMessage = "";
	private DirectGraphics directGraphics;
	private Player player = null;
	private short state;
	private int frame = 0;
	private Random random = new Random();
	private boolean stateFlag = false;
	private byte stage = 0;
	private byte playerWidth;
	private byte playerHeight;
	private boolean toggled = false;
	private int[][] bulletPositions;
	private int[][] effectTable;
	private byte subPhase = 0;
	private short animFrame = 0;
	private byte spawnCounter;
	private byte interval;
	private short limit;
	private byte enemyHp;
	private int savedVx = 0;
	private int highScore = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private byte beamLevel;
	private byte attackType;
	private short bulletSlot;
	private short activeUnit;
	private short barWidth = 0;
	private boolean frozen = false;
	private int timer = 0;
	private int activeCount2 = 0;

	private boolean ready=false;
	private boolean attacking2=false;

	private boolean blocked=false;
	private Image frames[]=null;
	private Image enemyImages[]=null;

	private byte combo=0;

	private byte burstCount=0;

	private boolean alert=false;
	
	private int[][] bossPos;


	private void drawMonsters(Graphics g)
	{
		// errorCode marks progress so a caught exception can report where it happened
		errorCode = 15;
		int from = 0;
		// i is declared outside the try so the catch can report the failing slot's [2]. An
		// exception skips the remaining slots for this frame.
		byte i = 0;
		try {
			activeCount2 = 0;
			

			// effectTable needs at least 25 rows, and each row needs at least 23 columns because
			// index 22 is used. Positions and velocities are in tenths of a pixel, drawn at /10,
			// on a 176 by 208 screen. A row with [4] == -1 is empty.
			for (i = 0; i < 25; i++) {
				if(ready){
					if(effectTable[i][4]==-1 && effectTable[i][15]==3){
						// burstCount drops once per matching slot per frame. While it is
						// non-negative, explosions are drawn. Once it passes -40 the stage ends,
						// going to state 125 on stage 6.
						burstCount--;
						if(burstCount>=0){
							g.drawImage(enemyImages[effectTable[i][2]+effectTable[i][5]],effectTable[i][0]/10,effectTable[i][1]/10,20);
							int effectCount = randomInt()%10;
							for(byte j=0;j<10+effectCount;j++){
								offsetX = (randomInt()%20)*3;
								offsetY = (randomInt()%20)*3;
								spawnEffect(effectTable[i][0]/10+offsetX, effectTable[i][1]/10+offsetY, randomInt()%10,1);
							}
						}else if(burstCount<-40){
							if(stage==6){
								frame=0;
								state=125;
							}else{
								resetGame2();
							}
						}
					}
				}
				else if (effectTable[i][4] != -1) {

					errorCode = 3480;
					// beamLevel goes up once per live slot, not once per frame. With three live
					// enemies an attack reaches its beamLevel thresholds three times as fast. It
					// is a byte, so outside attacks it wraps after 127; every attack start sets it
					// back to 0.
					activeCount2++;
					if (attackType == 40) {
						if (beamLevel <= 15) {
							beamLevel++;
						}
					} else {
						beamLevel++;
					}
					errorCode = 3481;
					if (attacking2 && effectTable[i][15] >= 2 ) {
						errorCode = 3482;
						switch (attackType) {

							case 40:
								errorCode = 3301;
								effectTable[i][0] = (176 - effectTable[i][8])*5;
								errorCode = 3302;
								// Attack 40 stops counting at 16, so this step runs once. The
								// attack ends when the bullet reaches y 208.
								if (beamLevel == 15) {
									bulletPositions[bulletSlot][5] = 80;
									bulletPositions[bulletSlot][4] = 0;
								}
								errorCode = 3303;
								if (bulletPositions[bulletSlot][1]/10 >= 208) {
									attacking2 = false;
									effectTable[i][10] = savedVx;
									effectTable[i][11] = highScore;
									bulletPositions[bulletSlot][2] = -1;
								}
								errorCode = 3304;
								g.drawImage(enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]],effectTable[activeUnit][0]/10+(effectTable[activeUnit][8]-enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]].getWidth())/2,effectTable[activeUnit][1]/10,20);
								break;

							case 45:
								errorCode = 3305;
								// Attack 45 by beamLevel step: below 15 it shakes sideways 2 px
								// every two steps, at 15 it spawns, from 16 to 29 it shakes
								// vertically, and at 30 it ends.
								if (beamLevel >= 30) {
									attacking2 = false;
								} else if (beamLevel > 15) {
									errorCode = 3306;
									effectTable[i][1] += beamLevel % 2 > 0 ? 10:-10;
									g.drawImage(enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]],effectTable[activeUnit][0]/10+(effectTable[activeUnit][8]-enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]].getWidth())/2,effectTable[activeUnit][1]/10,20);
								} else if(beamLevel==15){
									errorCode = 3307;
									spawnSprite(5,51);
								}else {
									errorCode = 3308;
									effectTable[i][0] += beamLevel % 4 >= 2 ? 20:-20;
									g.drawImage(enemyImages[effectTable[i][2]],effectTable[i][0]/10,effectTable[i][1]/10,20);
								}
								errorCode = 3309;
								break;

							case 60:
								errorCode = 3310;
								// Attack 60 alternates two images on a 6-step cycle and restarts
								// action 60 every 8 steps until step 33.
								if (beamLevel <= 33) {
									if (beamLevel % 6<=2) {
										errorCode = 3311;
										g.drawImage(enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]],effectTable[activeUnit][0]/10+(enemyImages[effectTable[activeUnit][2]].getWidth()-enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]].getWidth())/2,effectTable[activeUnit][1]/10,20);
									} else {
										errorCode = 3312;
										g.drawImage(enemyImages[effectTable[activeUnit][2]],effectTable[activeUnit][0]/10,effectTable[activeUnit][1]/10,20);
									}
									errorCode = 3313;
									if (beamLevel % 8 ==0) {
										errorCode = 3314;
										startEnemyAction(activeUnit, 60);
									}
								} else {
									attacking2 = false;
								}
								break;

							case 50:
								errorCode = 3485;
								// Attack 50: up to step 10 it shakes sideways, from 11 to 89 it
								// jitters vertically and spawns every tenth step, and at 90 it
								// ends.
								if (beamLevel >= 90) {
									attacking2 = false;
									errorCode = 3486;
								} else if (beamLevel > 10 && beamLevel < 90) {
									errorCode = 3487;
									if (beamLevel % 10 == 0) {
										spawnSprite(7,10);
									}
									effectTable[i][1] += beamLevel % 2 > 0 ? 10:-10;
									errorCode = 3488;
									g.drawImage(enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]],effectTable[activeUnit][0]/10+(effectTable[activeUnit][8]-enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]].getWidth())/2,effectTable[activeUnit][1]/10,20);
								} else {
									errorCode = 3489;
									effectTable[i][0] += beamLevel % 4 >= 2 ? 20:-20;
									g.drawImage(enemyImages[effectTable[i][2]],effectTable[i][0]/10,effectTable[i][1]/10,20);
								}
								errorCode = 3490;
								break;
							case 80:
								errorCode = 3315;
								effectTable[i][0] += effectTable[i][10];
								effectTable[i][1] += effectTable[i][11];
								g.drawImage(enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]],effectTable[activeUnit][0]/10+(enemyImages[effectTable[activeUnit][2]].getWidth()-enemyImages[effectTable[activeUnit][2]+effectTable[activeUnit][6]].getWidth())/2,effectTable[activeUnit][1]/10,20);
								errorCode = 3316;
								// Attack 80 drifts with its own velocity and fires a pattern every
								// tenth step. It ends at 70, restoring the parked velocity.
								if (beamLevel >= 70) {
									attacking2 = false;
									effectTable[i][10] = savedVx;
									effectTable[i][11] = highScore;
								} else if (beamLevel % 10 == 0) {
									errorCode = 3317;
									spawnBulletPattern((effectTable[i][0] + (effectTable[i][8]*5)),(effectTable[i][1] + (effectTable[i][9]*8)),20,80);
								}
								break;
						}
						errorCode = 3318;
						// A non-zero [22] draws the alternate image (column 6 instead of 5), so it
						// is cleared as soon as an attack ends.
						if (!attacking2) {
							effectTable[i][22] = 0;
						}
					}
					errorCode = 3508;
					int speedFactor = effectTable[i][13] + 2;
					switch (effectTable[i][7]) {
						case 1:
							// Pattern 1 slows to a third at [17] == 12 and speeds up again at 0.
							// Integer division drops the remainder: 50 / 3 * 3 = 48. Pattern 2
							// multiplies by 4 instead, so it leaves faster than it arrived.
							effectTable[i][17]--;
							if (effectTable[i][17]==12) {
								effectTable[i][10] = effectTable[i][10]/3;
								effectTable[i][11] = effectTable[i][11]/3;
							} else if (effectTable[i][17]==0) {
								effectTable[i][10] = effectTable[i][10]*3;
								effectTable[i][11] = effectTable[i][11]*3;
							}
							if ((effectTable[i][1]/10) >= 104) {
								effectTable[i][10] = effectTable[i][10] +5;
							}
							break;
						case 2:
							effectTable[i][17]--;
							if (effectTable[i][17]==12) {
								effectTable[i][10] = effectTable[i][10]/3;
								effectTable[i][11] = effectTable[i][11]/3;
							} else if (effectTable[i][17]==0) {
								effectTable[i][10] = effectTable[i][10]*4;
								effectTable[i][11] = effectTable[i][11]*4;
							}
							if ((effectTable[i][1]/10) >= 104) {
								effectTable[i][10] = effectTable[i][10] -5;
							}
							break;
						case 3:
							if ((effectTable[i][1]/10) >= 134) {
								// Turning upward sets [14] = 1, which makes the drawing code below
								// rotate the sprite 180 degrees.
								effectTable[i][11] = - ((speedFactor) * 10 + 10);
								effectTable[i][14] = 1;
							}
							break;
						case 4:
							if ((effectTable[i][1]/10) >= 138 && (effectTable[i][0]/10) <= 88) {
								effectTable[i][11] = - ((speedFactor) * 10 + 10);
								effectTable[i][14] = 1;
							}
							break;
						case 7:
							if ((effectTable[i][0]/10) <= 35 && (effectTable[i][1]/10) <=  69 ) {
								effectTable[i][10] = (speedFactor) * 10;
								effectTable[i][11] = (speedFactor) * 4;
							} else if ((effectTable[i][0]/10) >= 140 && (effectTable[i][1]/10) <= 138) {
								effectTable[i][10] = -(speedFactor) * 12;
								effectTable[i][11] = (speedFactor) * 4;
							}
							break;
						case 8:
							if ((effectTable[i][0]/10) >= 140 && (effectTable[i][1]/10) <= 69) {
								effectTable[i][10] = -(speedFactor) * 10;
								effectTable[i][11] = (speedFactor) * 4;
							} else if ((effectTable[i][0]/10) <= 35 && (effectTable[i][1]/10) <=138) {
								effectTable[i][10] = (speedFactor) * 12;
								effectTable[i][11] = (speedFactor) * 4;
							}
							break;
						case 9:
							if ((effectTable[i][1]/10) >= 138) {
								effectTable[i][11] = -(speedFactor) * 30;
								effectTable[i][10] = (speedFactor) * 10;
								effectTable[i][14] = 1;
							}
							break;
						case 10:
							// home in on the player
							if ((effectTable[i][1]/10) >= 69) {
								int xSpeed = 0;
								int ySpeed = 0;
								int playerCenterX = (bossPos[0][0] +(playerWidth/2)) *10;
								int playerCenterY = (bossPos[0][1] +(playerHeight/2)) *10;
								int toPlayerX = playerCenterX - effectTable[i][0] + (effectTable[i][8]*5);
								int toPlayerY = playerCenterY - effectTable[i][1] + (effectTable[i][9]*5);
								if(toPlayerX!=0 || toPlayerY!=0)
								{
									int absx;
									int absy;
									if(toPlayerX<0)
									{
										absx = -1*toPlayerX;
									}else{
										absx = toPlayerX;
									}
									if(toPlayerY<0)
									{
										absy = -1*toPlayerY;
									}else{
										absy = toPlayerY;
									}
									// The distance is |dx| + |dy|, which needs no square root, and
									// each component gets its share of ([13] + 3) * 15. Example:
									// [13] = 1 gives 60; dx = 300 and dy = 100 give vx = 45 and vy
									// = 15. The nonzero check above keeps toPlayer from being 0.
									int toPlayer = absx + absy;
									// [17] counts the steering updates left. Once it is negative,
									// the last heading is kept.
									if(effectTable[i][17]>=0)
									{
										effectTable[i][17]--;
										effectTable[i][10] = (effectTable[i][13] + 3)*15 * toPlayerX/toPlayer;
										effectTable[i][11] = (effectTable[i][13] + 3)*15 * toPlayerY/toPlayer;
									}
								}
								if(alert){
									if (effectTable[i][2]==7){
										effectTable[i][21] = 30;
									}
								}
							}
							break;
						case 11:
							if ((effectTable[i][17] < 19)) {
								effectTable[i][17]++;
							} else if (( effectTable[i][17] == 19)) {
								if (effectTable[i][1]/10 >= 52) {
									// Speed is randomInt() % 20 + 20 tenths per frame, signed
									// toward the screen centre (880 and 520 are x 88 and y 52 in
									// tenths).
									effectTable[i][10] = (randomInt()%20+20) * (880 > effectTable[i][0] ? 1 : -1);
									effectTable[i][11] = (randomInt()%20+20) * (520 > effectTable[i][1] ? 1 : -1);
									effectTable[i][17]++;
								}
							} else {
								// The slot bounces off the left and right edges and stays inside
								// the band from -height/3 to (208 - height) / 2. Position is
								// clamped before the velocity is reversed.
								if (((effectTable[i][0] + effectTable[i][10])/10 <= 0)) {
									effectTable[i][0] = 0;
									effectTable[i][10] = -effectTable[i][10];
								} else if (((effectTable[i][0] + effectTable[i][10])/10 >= (176-effectTable[i][8]))){
									effectTable[i][0] = (176-effectTable[i][8])*10;
									effectTable[i][10] = -effectTable[i][10];
								}
								if (((effectTable[i][1] + effectTable[i][11])/10 <= -effectTable[i][9]/3)) {
									effectTable[i][1] = -effectTable[i][9]/3*10;
									effectTable[i][11] = -effectTable[i][11];
								} else if(((effectTable[i][1] + effectTable[i][11])/10 >= ((208-effectTable[i][9])/2))){
									effectTable[i][1] = ((208-effectTable[i][9])/2)*10;
									effectTable[i][11] = -effectTable[i][11];
								}
							}
							break;
						case 12:
							effectTable[i][17]--;
							if (effectTable[i][0]/10 + effectTable[i][10]/10 < 0  || (effectTable[i][0]/10 + effectTable[i][10]/10 > (176-effectTable[i][8]/2))){
								effectTable[i][10] = -effectTable[i][10];
							}
							if (effectTable[i][1]/10 + effectTable[i][11]/10 < -effectTable[i][9]/3  || (effectTable[i][1]/10 + effectTable[i][11]/10 > ((208-effectTable[i][9])/2))){
								effectTable[i][11] = -effectTable[i][11];
							}
							if (effectTable[i][17]==1) {
								// This picks one of four axis directions at 2 px per frame. If
								// randomInt() % 4 falls outside 0..3, the velocity stays as it
								// was.
								effectTable[i][17] = 15+randomInt() %10;
								switch (randomInt() % 4) {
									case 0:
										effectTable[i][10] = -20;
										effectTable[i][11] = 0;
										break;
									case 1:
										effectTable[i][10] = 20;
										effectTable[i][11] = 0;
										break;
									case 2:
										effectTable[i][10] = 0;
										effectTable[i][11] = -20;
										break;
									case 3:
										effectTable[i][10] = 0;
										effectTable[i][11] = 20;
										break;
								}
							}
							break;
						case 13:
							int ymove = (speedFactor / 2);
							if (effectTable[i][0]/10 >= 88) {
								ymove = speedFactor;
								effectTable[i][10] = (speedFactor)*11;
							}
							effectTable[i][11] += ymove;
							break;
						case 14:
							int ymove2 = speedFactor / 2;
							if (effectTable[i][0]/10 <= 88) {
								ymove2 = speedFactor;
								effectTable[i][10] = -(speedFactor)*11;
							}
							effectTable[i][11] += ymove2;
							break;
						case 15:
						case 16:
							// The slot waits [17] frames, then launches diagonally upward once:
							// pattern 16 goes right and pattern 15 goes left. Setting [17] to -1
							// stops any further change.
							if (effectTable[i][17] > 0) {
								effectTable[i][17]--;
							} else if (effectTable[i][17] == 0) {
								effectTable[i][10] = effectTable[i][7] > 15 ? (speedFactor)*10 : -(speedFactor)*10;
								effectTable[i][17]--;
								effectTable[i][11] = -(speedFactor)*10;
							}
							break;
						case 17:
						case 18:
							if (effectTable[i][17] < 19) {
								effectTable[i][17]++;
							} else if (effectTable[i][17] == 19) {
								if (effectTable[i][1] > 0) {
									effectTable[i][10] = (randomInt()%20+20) * (880 > effectTable[i][0] ? 1 : -1);
									if (effectTable[i][7] == 18) {
										effectTable[i][11] = 0;
									} else {
										effectTable[i][11] = (randomInt()%20+20) * (520 > effectTable[i][1] ? 1 : -1);
									}
									effectTable[i][17]++;
								}
							} else if (effectTable[i][17] >= 20) {
								if ((effectTable[i][0] + effectTable[i][10])/10 < -10 || (effectTable[i][0] + effectTable[i][10])/10 > 176-effectTable[i][8]+10) {
									effectTable[i][10] = -effectTable[i][10];
								}
								if ((effectTable[i][1] + effectTable[i][11])/10 < -effectTable[i][9]/3 || (effectTable[i][1] + effectTable[i][11])/10 > 104-effectTable[i][9]*2/3) {
									effectTable[i][11] = -effectTable[i][11];
								}
								if (effectTable[i][3] % 501 == 0) {
									effectTable[i][10] = (randomInt()%20+20) * (880 > effectTable[i][0] ? 1 : -1);
									if (effectTable[i][7] == 18) {
										effectTable[i][11] = 0;
									} else {
										effectTable[i][11] = (randomInt()%20+20) * (520 > effectTable[i][1] ? 1 : -1);
									}
								}
							}
							break;
						case 31:
							if(timer%4==0){
								// Every fourth tick this adds [17] * 10 to the x speed and
								// reverses at ±([13] + 2) * 10, which makes the slot sway side to
								// side.
								effectTable[i][10] +=effectTable[i][17]*10;
								if(effectTable[i][10]<=-(effectTable[i][13] + 2)*10)
								{
									effectTable[i][17] = 3;
								}else if(effectTable[i][10]>=(effectTable[i][13] + 2)*10){
									effectTable[i][17] = -3;
								}
							}
							break;
						case 35:
							if(effectTable[i][1]/10>=104){
								if(effectTable[i][0]/10<=35-effectTable[i][8]/2)
								{
									effectTable[i][10] = speedFactor*10;
									effectTable[i][11] = -effectTable[i][10];
									effectTable[i][14] = 1;
								}else if(effectTable[i][0]/10>=(140-effectTable[i][8]/2)){
									effectTable[i][10] = -(speedFactor)*10;
									effectTable[i][11] = effectTable[i][10];
									effectTable[i][14] = 1;
								}
							}
							if(effectTable[i][1]/10<=84){
								effectTable[i][10] = 0;
								effectTable[i][11] = (speedFactor)*10;
								effectTable[i][14] = -1;
							}
							break;
						case 36:
							if(effectTable[i][1]/10>=104){
								if(effectTable[i][0]/10<=70-effectTable[i][8]/2&&effectTable[i][0]/10>35)
								{
									effectTable[i][10] = -(speedFactor)*10;
									effectTable[i][11] = effectTable[i][10];
									effectTable[i][14] = 1;
								}else if(effectTable[i][0]/10<=105-effectTable[i][8]/2&&effectTable[i][0]/10>70){
									effectTable[i][10] = (speedFactor)*10;
									effectTable[i][11] = -effectTable[i][10];
									effectTable[i][14] = 1;
								}
							}
							if(effectTable[i][1]/10<=84){
								effectTable[i][10] = 0;
								effectTable[i][11] = (speedFactor)*10;
								effectTable[i][14] = -1;
							}
							break;
						case 37:
							if(effectTable[i][1]/10>=104){
								if(effectTable[i][0]/10<=(176-effectTable[i][8])/2)
								{
									effectTable[i][10] +=5;
								}else{
									effectTable[i][10] -=5;
								}
							}
							break;
						case 38:
							if(effectTable[i][0]/10<=58)
							{
								effectTable[i][10] -=(speedFactor);
								// This divides by the current [11], which must be non-zero
								// whenever pattern 38 runs.
								effectTable[i][11] = ((10*(speedFactor)*10*(speedFactor)*2) - (effectTable[i][10]*effectTable[i][10])) / effectTable[i][11];
							}else{
								effectTable[i][10] +=(speedFactor);
								effectTable[i][11] = ((10*(speedFactor)*10*(speedFactor)*2) - (effectTable[i][10]*effectTable[i][10])) / effectTable[i][11];
							}
							break;
						case 39:
							if(effectTable[i][1]/10>=104){
								if(effectTable[i][0]/10<=(176-effectTable[i][8])/2)
								{
									effectTable[i][10] -=5;
								}else{
									effectTable[i][10] +=5;
								}
							}
							break;
						case 40:
							if ((effectTable[i][17] > 0)) {
								effectTable[i][17]--;
							} else if (effectTable[i][17] == 0) {
								effectTable[i][10] = -effectTable[i][10];
								effectTable[i][17]--;
								effectTable[i][11] = -(speedFactor)*8;
							}
							break;
						case 41:
							if (effectTable[i][17] > 0){
								effectTable[i][17]--;
							} else {
								if(effectTable[i][17] == 0) {
									effectTable[i][17]--;
									// Only the sign of [10] is kept, and its speed becomes ([13] +
									// 2) * 15. [10] must be non-zero here.
									effectTable[i][10] = (effectTable[i][10]/abs(effectTable[i][10]))*(effectTable[i][13] + 2)*15;
								}else {
									if(timer%4==0)
									{
										effectTable[i][11] -= 30;
									}
								}
							}
							break;
						case 51:
							effectTable[i][17]--;
							if(effectTable[i][17] < 0){
								effectTable[i][10] = 0;
								effectTable[i][11] = 20;
							}
							break;
						case 81:
							effectTable[i][17]--;
							// From -1 to -24 the slot hovers, and at exactly -25 neither branch
							// runs. After that it runs horizontally away from the centre,
							// switching to vertical motion near y 52 and near the bottom.
							if(effectTable[i][17] < 0 && effectTable[i][17] > -25){
								effectTable[i][10] = 0;
								effectTable[i][11] = 0;
							}else if(effectTable[i][17] < -25){
								if(effectTable[i][0]/10<=88)
								{
									effectTable[i][10] = -(speedFactor)*10;
								}else{
									effectTable[i][10] = (speedFactor)*10;
								}
								effectTable[i][11] = 0;
								if(effectTable[i][1]/10<=52)
								{
									effectTable[i][10] = 0;
									effectTable[i][11] = -(speedFactor)*10;
								}
								if(effectTable[i][1]/10>=(156-effectTable[i][9]))
								{
									effectTable[i][10] = 0;
									effectTable[i][11] = (speedFactor)*10;
								}
							}
							break;
						case 100:
							effectTable[i][17]++;
							// Pattern 100 is entered with [17] = 20, so [17] - 20 counts frames
							// since entry. Below 16 it steers, at 16 it stops, at 20 it starts
							// action 39, and at 25 it becomes pattern 11. Setting [17] to 20
							// together with a fresh velocity skips pattern 11's own launch step at
							// 19.
							if((effectTable[i][17] - 20) >= 25){
								errorCode = 3501;
								effectTable[i][7] =  11;
								effectTable[i][17] =  20;
								effectTable[i][10] = (randomInt()%20+20) * (880 > effectTable[i][0] ? 1 : -1);
								effectTable[i][11] = (randomInt()%20+20) * (520 > effectTable[i][1] ? 1 : -1);
								errorCode = 3502;
							}
							else if((effectTable[i][17] - 20) == 20){
								errorCode = 3505;
								effectTable[i][12] = 0;
								effectTable[i][22] = 10;
								startEnemyAction(i,39);
							}
							else if((effectTable[i][17] - 20) == 16){
								effectTable[i][10] = 0;
							}
							else if((effectTable[i][17] - 20) < 16){
								errorCode = 3506;
								effectTable[i][10] = (bossPos[0][0] - (effectTable[i][0]/10) - (effectTable[i][8]/2))/(18 - effectTable[i][17] - 20)*10;
								errorCode = 3507;
							}
							break;
					}
					// The error code includes the movement pattern, so a failure report names it:
					// pattern 11 gives 3520.
					errorCode = 3509+effectTable[i][7];
					if(effectTable[i][2]==5){
						g.drawImage(frames[effectTable[i][2]+effectTable[i][5]],effectTable[i][0]/10+(frames[effectTable[i][2]].getWidth()-frames[effectTable[i][2]+effectTable[i][5]].getWidth())/2,effectTable[i][1]/10,20);
					}else{
						if (effectTable[i][22] == 0) {
							if (effectTable[i][15] == 3 && !attacking2) {
								g.drawImage(enemyImages[effectTable[i][2]+effectTable[i][5]],effectTable[i][0]/10,effectTable[i][1]/10,20);
							} else if (effectTable[i][15] < 3) {
								if (effectTable[i][14] == -1) {
									g.drawImage(frames[effectTable[i][2]+effectTable[i][5]],effectTable[i][0]/10,effectTable[i][1]/10,20);
								} else {
									// In DirectGraphics, 180 means a 180-degree rotation. Anchor
									// 20 is TOP | LEFT.
									directGraphics.drawImage(frames[effectTable[i][2]+effectTable[i][5]],effectTable[i][0]/10,effectTable[i][1]/10,20,180);
								}
							}
						} else {
							if (effectTable[i][15] == 3 && !attacking2){
								g.drawImage(enemyImages[effectTable[i][2]+effectTable[i][6]],effectTable[i][0]/10+(enemyImages[effectTable[i][2]].getWidth()-enemyImages[effectTable[i][2]+effectTable[i][6]].getWidth())/2,effectTable[i][1]/10,20);
							} else if (effectTable[i][15] < 3) {
								{
									if (effectTable[i][14] == -1) {
										g.drawImage(frames[effectTable[i][2]+effectTable[i][6]],effectTable[i][0]/10+(frames[effectTable[i][2]].getWidth()-frames[effectTable[i][2]+effectTable[i][6]].getWidth())/2,effectTable[i][1]/10,20);
									} else {
										directGraphics.drawImage(frames[effectTable[i][2]+effectTable[i][6]],effectTable[i][0]/10+(frames[effectTable[i][2]].getWidth()-frames[effectTable[i][2]+effectTable[i][6]].getWidth())/2,effectTable[i][1]/10,20,180);
									}
								}
							}
						}
					}
					errorCode = 3601;
					// Movement is held while [16] is 4 or less, so a slot whose fire counter was
					// just reset to 0 stands still for a few frames. Type-3 slots also stay put
					// while a special attack runs.
					if ((effectTable[i][16] > 4)) {
						if (effectTable[i][15] == 3) {
							if (!frozen && !blocked && !attacking2) {
								effectTable[i][0] += effectTable[i][10];
								effectTable[i][1] += effectTable[i][11];
							}
						} else {
							if (!frozen && !blocked) {
								effectTable[i][0] += effectTable[i][10];
								effectTable[i][1] += effectTable[i][11];
							}
						}
					}
					effectTable[i][12]++;
					// The animation advances every [13] + 3 frames. Type-5 sprites flip between
					// two frames by XOR with 1.
					if (effectTable[i][12] >= effectTable[i][13] +3) {
						if(effectTable[i][2]==5){
							effectTable[i][5] = effectTable[i][5] ^ 1;
						}
						effectTable[i][22] = 0;
						effectTable[i][12] = 0;
					}
					if ((effectTable[i][15] == 1)) {
						if(effectTable[i][2]==5 && effectTable[i][7]==51){
							effectTable[i][16]++;
							if(effectTable[i][16]>=10 && effectTable[i][17]<15){
								fireBullets(1,i);
								effectTable[i][16]=0;
							}
						}else{
							effectTable[i][16] = randomInt() + 5;
							// enemyHp must be non-zero. [16] is overwritten with randomInt() + 5
							// every frame here, so this is a random roll, not a count.
							if ((effectTable[i][16] % enemyHp == 1) && !frozen) {
								effectTable[i][12] = 0;
								effectTable[i][22] = 10;
								fireBullets(1,i);
							}
						}
					} else if (effectTable[i][15] == 2) {
						effectTable[i][16]++;
						// Type-2 slots act every enemyHp / 3 frames.
						if (effectTable[i][16] >= enemyHp / 3) {
							if (!frozen) {
								// nextInt() % 6 lies in -5..5, with 0 twice as likely as the other
								// values. So a result of 1 or less comes up about two times in
								// three and the slot fires. Otherwise it switches to pattern 100.
								if ((random.nextInt() % 6) <= 1) {
									fireBullets(1,i);
								} else {
									beamLevel = 0;
									effectTable[i][17] = 20;
									effectTable[i][11] = 0;
									effectTable[i][10] = 0;
									effectTable[i][7] = 100;
								}
								effectTable[i][12] = 0;
								effectTable[i][22] = 10;
							}
							effectTable[i][16] = 0;
						}
					} else if (!blocked && !attacking2) {
						effectTable[i][16]++;
						interval = 30;
						if (effectTable[i][3] <= limit) {
							interval = 15;
						}
						// A slot fires only when [17] is at least 20 and its bottom edge is above
						// y 156 (208 - 52).
						if (effectTable[i][16] >= interval && effectTable[i][17] >= 20 && (((effectTable[i][1])/10 + effectTable[i][9]) < (208 - 52))) {
							effectTable[i][16] = 0;
							effectTable[i][12] = 0;
							effectTable[i][22] = 10;
							combo++;
							// After more than spawnCounter regular shots, a special attack takes
							// the place of the shot.
							if (combo > spawnCounter) {
								combo = 0;
								spawnCounter = (byte) (3 + (randomInt() % 4));
								// The slot's velocity is parked in savedVx and highScore and
								// written back when the attack ends.
								savedVx = effectTable[i][10];
								highScore = effectTable[i][11];
								attacking2 = true;
								beamLevel = 0;
								effectTable[i][12] = -5;
								switch (effectTable[i][2]) {
									case 0:
										// (176 - width) * 5 is the centred x in tenths. A 40 px
										// wide sprite gives 680, which is x = 68.
										effectTable[i][0] = (176 - effectTable[i][8])*5;
										effectTable[i][1] = -10;
										if (random.nextInt() > 0) {
											attackType = 40;
											if (!frozen) {
												startEnemyAction(i, attackType);
											}
										} else {
											attackType = 45;
										}
										break;
									case 2:
										effectTable[i][10] = effectTable[i][10] > 0 ? 40:-40;
										effectTable[i][1] = 30;
										attackType = 50;
										break;
									case 4:
										attackType = 60;
										effectTable[i][0] = (176 - effectTable[i][8])*5;
										effectTable[i][1] = 20;
										break;
								}
							} else if (!frozen) {
								if (random.nextInt() > 0) {
									fireBullets(1,i);
								} else {
									// The byte is 70, 80 or 90, so this holds only when
									// randomInt() % 3 is 1.
									if ((byte) (((randomInt() % 3) + 7) * 10) == 80) {
										attackType = 80;
										attacking2 = true;
										beamLevel = 0;
										savedVx = effectTable[i][10];
										highScore = effectTable[i][11];
										effectTable[i][10] = 40;
										effectTable[i][11] = 0;
										effectTable[i][12] = 0;
										effectTable[i][22] = 10;
										effectTable[i][16] = 6;
										spawnBulletPattern((effectTable[i][0] + (effectTable[i][8]*5)),(effectTable[i][1] + (effectTable[i][9]*10)),20,80);
									} else {
										spawnBulletPattern((effectTable[i][0] + (effectTable[i][8]*5)),(effectTable[i][1] + (effectTable[i][9]*10)),20,70);
									}
								}
							}
						}
					}
					errorCode = 3602;
					// Only types up to 2 are removed when off-screen; type-3 slots are never
					// removed here.
					if (effectTable[i][15] <= 2) {
						// remove once it has left the screen
						if (effectTable[i][1]/10 > 208 || effectTable[i][1]/10 < -effectTable[i][9]) {
							effectTable[i][4] = -1;
						}
						if (effectTable[i][0]/10 > 176 || effectTable[i][0]/10 < -effectTable[i][8]) {
							effectTable[i][4] = -1;
						}
					}
					errorCode = 3603;
				}
			}
			errorCode = 3604;
			// Once the scroll passes barWidth with no live enemies, movement is blocked and the
			// alert is raised. Stage 0 is excluded.
			if ((!ready && stage != 0)) {
				if (player.scrollDistance> barWidth && activeCount2 == 0) {
					alert = true;
					blocked = true;
					animFrame = 50;
				}
			}
			return;
		} catch (Exception e) {
			errorMessage = errorCode+"dM"+effectTable[i][2] + e.toString();
			System.out.println(errorCode+"drawMonster"+effectTable[i][2] + e.toString());
			e.printStackTrace();
		}

	}

}
