import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {

    /** Состояние следования: 1, пока юнит идёт за ведущим. */
    byte followState = 0;
    public int maxHealth = 20; 
    public int health = 100; 
    public PlayerRecord[] slots = new PlayerRecord[13];
    /** Pending per-slot visual effects waiting to render. */
    public Vector[] pendingEffects = new Vector[13];
    public byte styleIndex;
    public byte dirCode;
    public short level = 10;
    public long experience;
    public int strength;
    public int agility;
    public int intellect;
    public int endurance;
    public int accuracy;
    public int luck;
    public byte rank;
    public boolean premium = false;
    public String profession = "\u0413\u0440\u0430\u0436\u0434\u0430\u043d\u0441\u043a\u0430\u044f";
    public String clanName = "\u0411\u0435\u0437";
    public String prefix = "";
    public String allianceName = "\u0411\u0435\u0437";
    public String allianceTag = "";
    public boolean muted = false;
    public Hashtable cache = new Hashtable();
    public int rating;
    public byte status;
    /**
     * Diagonal step sizes come from diagonalStep at construction and are rescaled by updateMetrics
     * to three quarters of these values.
     */
    private int diagonalStepY = diagonalStep * 9 / 10;
    private int diagonalStepX = diagonalStep * 18 / 10;
    public int[][] skills = new int[59][2];
    public Party party = null;
    public boolean controlled = false;
    private byte lastCommand = -1;
    private short anchorX;
    private short anchorY;

    public Unit()
    {  
	// Тип объекта.
	widthCells = 3;
	layer2 = 1;
	zone       = 1;	
	layer     = 3;
	
	// Обнулить внутренние таблицы.
	for (int d = 0; d < this.slots.length ; ++d)
	{
	    this.slots[d] = null;
	    this.pendingEffects[d] = new Vector();
	} 
	stage = 0;
	turn = 0;
    }

    /**
     * Sets the direction code and loads the matching cell resource.
     */
    public final void setDirection(byte d)
    {
	dirCode = d;
	// dirCode indexes GameConfig.classPartIds, so it must be a valid index into that table.
	doomCell = (Cell) ResourceCache.acquireResource(ResourceCache.TYPE_IMG,
						GameConfig.classPartIds[dirCode], true);
    }

    /** Следовать камерой за активным юнитом. */
    protected final void updateCamera(int x, int y)
    {
	super.updateCamera(x, y);
	if (controlled == true)
	{
	    world.scrollTo(posX - world.halfWidth,
			  posY - world.halfHeight);
	}
    }

    // Ведущий актёр, за которым следует юнит.
    public Actor ownerActor = null;

    // Начать следование за ведущим актёром.
    public final void beginMove(boolean restart)
    {
	// A visible ownerActor takes precedence over the current actor. Otherwise the current actor
	// becomes the new ownerActor for later calls.
	Actor mo = world.currentActor();
	if (ownerActor != null && ownerActor.visible == true)
	{
	    // Назначен ведущий, следовать за ним.
	    mo = ownerActor;
		 // While following, the leader's id and facing are published as the path owner and
		 // priority. update compares them against this unit's playerId and the value 3.
		 world.pathOwner = mo.playerId;
	    world.pathPriority = mo.widthCells;
	}
	else
	{
	    // Запомнить текущего актёра как ведущего.
	    ownerActor = mo;
	}
    
	if (mo != null)	// Без ведущего следовать некуда.
	{
	    // The flag marks a fresh start: the unit stops, enters follow state and records its
	    // current position as the anchor for the leash check below.
	    if(restart)
	    {	
		waitTicks	= 0;
		// Остановка.
		setMoveState((byte)0);

		// Установить анимацию действия.
		setAction((byte)0, direction);
	
		followState = 1;
	
		// Запомнить точку старта.
		anchorX = posX;
		anchorY = posY;
		world.session.refresh();
	    }	
	
	    // Отойдя от точки старта дальше 100, вернуться к ней.
	    if (GameUiUtils.isInCircle(anchorX, anchorY, posX, posY,
						    100) == false)
	    {				        
		moveTo(anchorX,
			      anchorY,
			      (byte)3);
		stage = 5;
		return;
	    }
	    else
	    {
		// Движение к ведущему.
		moveTo(mo.posX,
			      mo.posY,
			      (byte)3);
		stage = 3;
		pendingTarget = -1;
	    }
	}
	else
	{
	    waitTicks	= 0;
	    // Остановка.
	    setMoveState((byte)0);

	    // Установить анимацию действия.
	    setAction((byte)0, direction); 
	}

    }

    // Прекратить следование.
    public final void cancelMove()
    {
	// Only a unit in follow state is reset, so calling this while not following changes nothing.
	if (followState == 1)
	{
	    ownerActor = null;
	    stage = 0;
	    followState = 0;
	    waitTicks	= 0;
	    // Конец перемещения.
	    setMoveState((byte)0);
	    // Установить анимацию действия.
	    setAction((byte)0, direction);
	}
    }

    // Шаг обновления юнита.
    public final byte tick()
    {
	if (moveStatus == 1)
	{
	    if (controlled == true && stage == 0 )
	    {	
		byte d;
		int d2;
				    Unit mm = this;

		    // The unit tries up to five direction candidates taken from dirTable for its tile
		    // index. Odd-numbered tries are used only while blocked is set.
		    byte[] dc = dirTable[mm.direction];
				    mm.moving = false;
				    for (int k = 0; k < 5; ++k)
				    {
					// Проверка блокировки маршрутом.
					if((k & 0x01) > 0 && !mm.blocked) continue;

					d = dc[k];
					if (d == 0	)
					{
					    mm.deltaY =-mm.stepSize;
					    mm.deltaX = 0;	
					}
					else	
					if (d == DIR_EAST	)
					{
					    mm.deltaX = mm.stepSize;
					    mm.deltaY = 0;	
					}
					else
					if (d == FACE_SOUTH	)
					{
					    mm.deltaX = 0;
					    mm.deltaY = mm.stepSize;	
					}
					else
					if (d == DIR_WEST	)
					{
					    mm.deltaX =-mm.stepSize;
					    mm.deltaY = 0;	
					}
					else
					if (d == DIR_NORTHEAST )
					{
					    // Diagonal moves use diagonalStepX and diagonalStepY rather
					    // than stepSize, so each diagonal step is twice as wide as it is tall.
					    mm.deltaX =  mm.diagonalStepX;
					    mm.deltaY = -mm.diagonalStepY;	
					}
					else
					if (d == DIR_SOUTHWEST )
					{
					    mm.deltaX = -mm.diagonalStepX;
					    mm.deltaY =  mm.diagonalStepY;	
					}
					else
					if (d == DIR_NORTHWEST)
					{
					    mm.deltaX = -mm.diagonalStepX;
					    mm.deltaY = -mm.diagonalStepY;	
					}
					else
					if (d == DIR_SOUTHEAST )
					{
					    mm.deltaX =  mm.diagonalStepX;
					    mm.deltaY =  mm.diagonalStepY;	
					}

				    // Учитываем индивидуальную
					 // скорость объекта.
				    mm.deltaX = (mm.deltaX *
						     GameScreen2.speedPercent+50)/100;
				    mm.deltaY = (mm.deltaY *
						     GameScreen2.speedPercent +50)/100;

		    int nx = mm.deltaX + mm.pixelX;
		    int ny = mm.deltaY + mm.pixelY;

		    // Pixel coordinates shift right by 4 to give tile coordinates, so each tile is 16
		    // pixels.
		    int nf = (nx >> 4);
		    int ng = (ny >> 4);

		    // Ограничить шаг 11 тайлами от текущей позиции.
		    if (GameUiUtils.abs(nf -mm.posX )
						    > 11 )
		    {
			if (nf > mm.posX )
			    nf = 11
								 + mm.posX ;
			else
			    nf = mm.posX - 11;

			nx = (nf << 4);
		    }

		    // Ограничить шаг 11 тайлами от текущей позиции.
		    if (GameUiUtils.abs( ng - mm.posY )
						    > 11 )
		    {
			if ( ng - mm.posY > 0 )
			    ng =  mm.posY +  11;
			else
			    ng =  mm.posY - 11;

			ny = (ng << 4);
		    }



		    // A return of 0 accepts the move. A return of 2 stops trying further candidates, and
		    // any other value tries the next one.
		    if ((d2 = mm.onTileEntered(nf, ng)) == 0)
		    {	
						     // A success on the first candidate sets blocked. A later
						     // even-numbered success clears it again.
						     if (k == 0)
								 mm.blocked=true;
							else
						     if ((k & 0x01) == 0 && mm.blocked)
								 mm.blocked=false;

						     mm.moving = true;
						     mm.pixelX = nx;
						     mm.pixelY = ny;
						     mm.updateCamera(nf, ng);
									 // The map is re-registered only when the direction changes,
									 // which resets the periodic registration counter.
									 if(mm.lastCommand != d)
									 {
										 // Зарегистировать перемещение объекта на
								    // карте.
								    mm.world.session.register(mm);
								    mm.moveTicks = 0;
											mm.lastCommand = d;

									 }
									  break;
					}
					else	if( d2 == 2) break;
				    }				// k
				    // Registration also runs periodically: every time speedPercent accumulates to
				    // 1000, the map is refreshed, even without a change of direction.
				    moveTicks += GameScreen2.speedPercent ;
				    if (moveTicks >= 1000)
				    {
					// Зарегистировать перемещение объекта на
					// карте.
					world.session.register(this);
					moveTicks = 0;
				    }
	    }
	    else
	    {
		updateMotion();

		if (moving == false	)
		{
		    // Конец перемещения.
		    setMoveState((byte)0);

		    // Установить анимацию действия.
		    setAction((byte)0, direction);

		    // On stopping, stage 4 applies the queued layout, and stage 5, the return to the
		    // anchor, simply ends.
		    if (stage == 4)
		    {
			updateMetrics(target, true);
			stage = 0;
		    }
		    else
		    if (stage == 5)
		    {
			stage = 0;
		    }

		    if (stage == 6)
		    {
			stage = 0;
			// Stage 6 applies a cooldown of 50 and stops the action, except on frames that are a
			// multiple of 20.
			if ((frame % 20) > 0)
			{
					  cooldown  = 50;
					  stopAction();
			}
		    }
		}

		if (stage != 1 && controlled == true )
		{
		    moveTicks += GameScreen2.speedPercent;
		    if (moveTicks >= 1000)
		    {
			// Зарегистировать перемещение объекта на
			// карте.
			world.session.register(this);
			moveTicks = 0;
		    }					
		}

		// Достигнута цель собственного юнита.
		if (stage == 3 && playerId == world.player.playerId)
		{
		    // This applies only to this player's own unit reaching its goal. The session slot is taken
		    // with tryAcquire(true), then released with false after registering.
		    if (pendingTarget == -1)
		    {
			if(world.session.tryAcquire(true))
			{
			    // Остановка.
			    setMoveState((byte)0);
			    
			    // Установить анимацию действия.
			    setAction((byte)0, direction);
			    
			    // Регистрация в клеточном автомате.
			    world.session.register(this);
			    world.session.tryAcquire(false);
			    world.session.dirty = true;
			    
			    stage = 0;
			    waitTicks = 0;
			}
		    }
		    else if(world.session.tryAcquire(pendingTarget, true) )
		    {
			// Остановка.
			setMoveState((byte)0);
			
			// Установить анимацию действия.
			setAction((byte)0, direction);
			
			// Регистрация в клеточном автомате.
			world.session.register(this);
			world.session.tryAcquire(pendingTarget, false);
			
			world.session.dirty = true;
			
			stage = 0;
			waitTicks = 0;
		    }
		}
	    }
	}
	else
	if (moveStatus == 0 && followState == 1 && controlled == true)
	{
	    // Если ведущий стоит, вернуться к точке старта либо
	    // возобновить следование.
	    if (world.pathOwner == this.playerId && world.pathPriority == (byte)3)
	    {
		if (GameUiUtils.abs(anchorX - posX)  >= 5 || GameUiUtils.abs(anchorY - posY)  >= 5)
		{
		    // Начало перемещения.
		    moveTo(anchorX, anchorY, (byte)3);
		    stage = 5;
		}
		else
		    beginMove(false);
	    }
	    else
		beginMove(false);
	}

	super.tick();
	// This returns 1 only after the base update has finished the object and active is set.
	if(state != GameObject.STATE_DONE) return 0;
	if(!active) return 0;

	return 1;
    }

    // Обработать нажатие клавиши управления.
    public final void handleCommand(int key, boolean accessible)
    { 
		// Any control key first cancels following.
		cancelMove();

	if(blockFlags[0]) return;
	if(accessible)
	{
	    byte nd, k2, k1 = direction;
				    Unit mm = this;
						    nd = -1;
						    // Keys other than -1 to -4 do nothing after the cancel. Keys -1 to -4 map
						    // to north, south, west and east.
						    if (key < -4 || key > -1)
								{
																	return;
								}
								else
						    if (key  == -1)
								{
									nd = 0;
								}
						    else
						    if (key   == -2)
								  nd= FACE_SOUTH;
						    else
						    if (key   == -3)
								  nd= DIR_WEST;
						    else
						    if (key   == -4)
								  nd= DIR_EAST;

						    k2 = nd;

				    mm.stage = 0;
				    mm.waitTicks = 0;
				    mm.messages.removeAllElements();
				    if (mm.world.session.busy)
				    {
					// While the session is busy, a key matching the current facing, after oppositeDirs
					// lookup, stops the unit. A different raw direction starts a move. An equal
					// raw direction only clears busy.
					if (k1 == Actor.oppositeDirs[k2])
					{
					    mm.world.session.busy = false;
					    // Конец перемещения.
					    mm.setMoveState((byte)0);

					    // Установить анимацию действия.
					    mm.setAction((byte)0, mm.direction); 
									 // Зарегистрировать перемещение объекта на карте.
									 mm.world.session.register(mm);
									 return;
					}
					else
					if (k1 != k2)
					{
					    //Начало перемещения( ожидание следующего
					    //шага мира ).
					    mm.setMoveState((byte)1);
					    mm.setAction((byte)3, k2);
					    mm.moveTicks = 0;
					    mm.world.session.register(mm);
					}
					else
					{
					    mm.world.session.busy = false;
					    return;
					}
				    }
				    else
				    {
					//	  Начало перемещения ( ожидание следующего шага
					//	  мира ).
					mm.setMoveState((byte)1);
					mm.setAction((byte)3, k2);
					mm.moveTicks = 0;
					mm.world.session.register(mm);
				    }
    }
	else
	{
	    if (key  == -1
			|| key  == -2
			|| key == -3
			|| key == -4
			    )
	    {
		Unit mm = this;
		 mm.stage = 0;
		 // In the inaccessible case, a direction key only halts a unit that is already moving while the
		 // session is not busy.
		 if (!mm.world.session.busy && mm.moveStatus != 0)
	    {	
					      //	  Установка конечной позиции.
					      mm.setMoveState((byte)0);
					      // Установить анимацию действия.
					      mm.setAction((byte)0, mm.direction);
					      // Зарегистировать перемещение объекта на карте.
					      mm.world.session.register(mm);
								 }
	    }
	}
    }

    // Сброс всех ссылок на внешние объекты.
    public final void reset()
    {
	super.reset();
	cache.clear();
	// Обнулить внутренние таблицы.
	for (byte i = 0; i < 13; ++i)
	{
	    slots[i] = null;
			pendingEffects[i].removeAllElements();
	}

	ownerActor = null;
	controlled = false;
    }

    // Обнуление всех полей, связанный с движением.
    public final void resetFields()
    {
	routePath   = null;
	clearPath();
	pathList.removeAllElements();
	posY = posX = prevY = prevX = 0;
	
	linkDown   = linkUp   = linkLeft   = linkRight = null;
	
	active = moving = false;
    }

    // Вызывается при каждом входе на тайл.
	protected final int onTileEntered(int nx, int ny)
    {
	int  r;
	if ( (r = super.onTileEntered(nx, ny)) == 0)
	{
	    // Не произошло коллизий.
	    // Проверка наличия на текущей клетке зоны.
	    if (controlled == true && stage == 0 )
	    {
		MapZone mapZone = world.zoneAt(nx / world.cellWidth ,
					       ny / world.cellHeight );

			// Entering a zone tile stops the active unit unless it is following. Menu state 40
			// suppresses opening the zone but still returns 2, which ends the candidate loop in
			// update.
			if (mapZone != null && followState != 1 )
		{   
		    world.session.busy = false;
				    if(world.session.menuState != 40)
				      {
			// Остановка.
			setMoveState((byte)0);
			// Установить анимацию действия.
			setAction((byte)0, direction);
			// Зарегистировать перемещение объекта на
					// карте.
			moveTicks = 0;
			world.session.register(this);
			world.session.openZone(mapZone.kind);
					      }
		    return 2;
		}
	    }
	}
	return r;
    }

    // Назначить слоту определенный ресурс.
    public final void setSlotItem( short rec, int index)
    {
	if(slotTable == null ) return;
	if (index < slotDefs.length)
	{
	    if (index >= 0)
	    {
		if(editable)
		{
		    // Слоты 5 и 6 не изменяются.
		    if(index == 5 || index == 6)
			return;
		    if(slotMode == 0)
			{
			    // Для слотов 0-2 подставить значение по умолчанию.
			    if(index == 0 || index == 1 || index == 2)
				{
				    if (rec == -1)
					rec = GameConfig.defaultSlotIds[dirCode][styleIndex][index];
				}
			}
		    else
		    if(slotMode == 1)
		    {
			if(index != 4)
			    return;
		    }

		    // Slot 4 also toggles slotTable[0][5]: -1 clears it, and anything else sets it to
		    // doomCell.
		    if(index == 4)
		    {
			if (rec   == -1)
			    slotTable[0][5] = null;
			else
			    slotTable[0][5] = doomCell;
		    }

		    // Назначить указанный ресурс.
		    applySlot(rec, index);
		}
	    }
	}
	}

	/**
	 * Назначение слота с подстановкой значений по умолчанию.
	 *
	 * @param value
	 * @param slotId
	 */
	public final void setSlotItemChecked(short value, int slotId)
	{
		if(slotTable == null ) return;

		if(slotId >= slotDefs.length)
						return;

		if(editable)
		{
				// Слоты 5 и 6 не изменяются.
				if(slotId == 5 || slotId == 6)
						return;
				if(slotMode == 0)
						{
								// Для слотов 0-2 подставить значение по умолчанию.
								if((slotId == 0 || slotId == 1 || slotId == 2)
									 && value == -1)
										{
												value =
																		  GameConfig.defaultSlotIds[
																						  dirCode][styleIndex][slotId];
										}
						}
				else
						if(slotMode == 1)
								{
										if(slotId == 4)
												{
														value = slots[slotId] == null ? -1 : slots[slotId].score;
												}
	}

		if(slotId == 4)
				{
						if(value == -1)
							slotTable[0][5] = null;
						else
							slotTable[0][5] = doomCell;
				}
	}


		// This runs even when editable is false, so only slotTable and the upper bound guard the
		// call.
		applySlot(value, slotId);

	}

    // Вывод подписи объекта с приставкой.
    public final String getLabel()
    {
	String r = name;
	if (!prefix.equals(""))
	    r = "[" + prefix + "]" + r;

	return r;
    }
    
    /**
     * Applies the layout and recalculates the diagonal step sizes.
     */
    public final void updateMetrics(int command, boolean immediate)
    {
			super.perform(command, true, false);
			// The same 9/10 and 18/10 ratios scaled by 3/4. For example, diagonalStep 100 gives 67
			// and 135.
			diagonalStepY = ((diagonalStep * 9) * 3 >> 2) / 10;
			diagonalStepX = ((diagonalStep * 18) * 3 >> 2) / 10;
    }

	public final void onEvent(short code , short target, short amount)
	{
       super.onEvent(code , target,  amount);

			if(this.playerId == this.world.player.playerId)
			{
				if(code == 0x02 )
				{
					this.world.session.openMenu((byte) 0);
				}
				else if ( code == 0x03 )
				{
					this.world.session.openMenu((byte) 4);
				}
				else if ( code == 0x0A )
				{
					this.world.session.openMenu((byte) 5);
				}
				else if( code >= 0x0F && !GameConfig.paused)
				{
					if( code == 0x0F )
					{
								this.world.session.openMenu((byte) 9);
					}	else if(code % 0x05 == 0)
					{
								this.world.session.openMenu((byte) 9);
					}
				}
			}
	}

	public final void drawCell(Graphics g, Cell sprite, int part, int cellFrame, int screenX, int screenY, int relX, int relY, byte flags)
	{
		super.drawCell(g, sprite, part, cellFrame, screenX, screenY, relX, relY, flags);

		if(blockFlags[6]) return;

		if(slotMode == 1) return;

		// A drawable index mapped to -1 has no weapon slot and so no effects.
		byte wi = GameConfig.weaponSlotMap[part];
		if(wi == -1) return;

		Vector et = this.pendingEffects[wi];
		int c = et.size();
		if(c == 0) return;
		
		boolean flipH = 	(flags & 2) != 0;
		boolean flipV = 	(flags & 1) != 0;
		
		// Sprite frame records are 6 entries wide. Entries 2 to 5 hold height, width and x/y
		// offsets, and the offsets are mirrored when flipped.
		int wd 		=	cellFrame * 6;
		int ow		=	sprite.data[wd + 3];
		int oh		=	sprite.data[wd + 2];
		int dx		=	(flipH == true? (-((ow - 1)) - sprite.data[wd + 4]): sprite.data[wd + 4]);
		int dy		=	(flipV  == true ? (-((oh - 1)) - sprite.data[wd + 5]): sprite.data[wd + 5]);
		for(int k = 0; k < c; ++k)
		{
			short[] v = (short [])et.elementAt(k);
			
			// Each effect entry counts paint calls in v[3] and spawns an emitter from v[0] and
			// v[1] whenever the count reaches the period in v[2], then restarts at 0.
			v[3]++;
			if(v[3] >= v[2])
			{
					Emitter emitter = this.spawnEmitter(
								v[0], v[1], GameUiUtils.randomInt(10), 0, 0);
				if(emitter != null)
				{
					// Установка размеров эффекта.
					emitter.mode = 1;
					emitter.setSpread(relX+dx+effectX, relY+dy+effectY, ow, oh);
				}
				v[3] = 0;
			}
		}
	}
}
