/*
 * Moves the opponent to a new random slot on each timer tick and ends the round after the eighth
 * tick. run() counts ticks and draws slots 0 to 5 from getNextSlot until one differs from both the
 * opponent's and the cursor's current slot. It then stores that slot on the RefreshThread and
 * repaints. On the eighth tick it first asks the owner to stop its timer, still makes that last
 * move, then starts finishTimer so FinishTask calls finishGame 1500 ms later. Each slot draw
 * builds a fresh Random from a long that generateSeed mixes from the clock, Calendar field
 * constants and a second, reseeded Random.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTask extends TimerTask{

    /**
     * Counts run() calls; the eighth call is the one that stops the owner's timer and schedules
     * the finish.
     */
    private int intTickCount = 0;
    /**
     * Package-visible so FinishTask can reach the RefreshThread through this task and call
     * finishGame on it.
     */
    RefreshThread owner;
    /**
     * Created only on the eighth tick; FinishTask cancels it when it fires, so this timer stops
     * after its single job.
     */
    Timer finishTimer;

    public PeriodicTask(RefreshThread owner){
        this.owner = owner;
    }
    
    /**
     * Runs once per tick of the owner's timer. The check against 8 comes before the move, so the
     * eighth tick still moves the opponent and repaints before the finish is scheduled.
     */
    @Override
    /**
     * A cada "tick" ele gera uma posição aleatoria para o cursor
     */
    public void run(){
        intTickCount++;
        if(intTickCount == 8){
            owner.stopTimer();
        }
        int intNewPos;
        // Redraws until the slot differs from both the opponent's current slot and the cursor's;
        // with six slots and at most two excluded, at least four of the six slots stay acceptable
        // on each draw.
        do{
            intNewPos = getNextSlot();
        }while((owner.getOpponent()==intNewPos)||(owner.getCursor()==intNewPos));
        
        // Only the position is stored here; repaintCanvas is what makes the move visible.
        owner.setOpponent(intNewPos);
        owner.repaintCanvas();
        if(intTickCount == 8){
            // A separate Timer is used so the finish runs 1500 ms after this last move, apart from
            // the owner's tick timer.
            finishTimer = new Timer();
            finishTimer.schedule(new FinishTask(this), 1500);
        }
    }

    
    /**
     * Usa alguns parâmetros da hora atual para gerar um seed aleatório.
     * @return uma seed aleatoria, considerando a hora atual
     */
    private long generateSeed(){
        // Declared outside the try so the finally block can see it; it stays null until the Random
        // is built.
        Random rand = null;

        int initialSeed = 0;
        long seed = 0;
        long constant1 = 0;

        try {
            // First stage: a Random seeded from the current millisecond picks which of three digit
            // orderings to use and later supplies the divisor in the mixing step.
            rand = new Random(System.currentTimeMillis());
            // The remainder of a negative int is negative, so abs keeps the choice in 0 to 2; for
            // example nextInt -7 gives -7 % 3 = -1, then 1.
            initialSeed += Math.abs(rand.nextInt() % 3);

            String internalString = "";

            switch(initialSeed) {
                // Appends the decimal text of the Calendar field constants in this order: MONTH 2,
                // YEAR 1, DAY_OF_MONTH 5, HOUR 10, MINUTE 12, SECOND 13, giving 215101213.
                case 0 :
                    StringBuffer stringBuffer = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer.append(Integer.toString(Calendar.SECOND));
                    internalString = stringBuffer.toString();
                    break;
                // Same approach with the order HOUR, DAY_OF_MONTH, MINUTE, SECOND, YEAR, MONTH:
                // 10, 5, 12, 13, 1, 2 concatenate to 105121312.
                case 1 :
                    StringBuffer stringBuffer1 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.MONTH));
                    internalString = stringBuffer1.toString();
                    break;
                // The order HOUR, MINUTE, DAY_OF_MONTH, SECOND, MONTH, YEAR gives 10, 12, 5, 13,
                // 2, 1, that is 101251321.
                case 2 :
                    StringBuffer stringBuffer2 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.YEAR));
                    internalString = stringBuffer2.toString();
                    break;
                default :
                    StringBuffer stringBuffer3 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.SECOND));
                    internalString = stringBuffer3.toString();
                    break;
            }

            // Each of the three orderings above yields nine digits, well inside the long range, so
            // this parse succeeds for them.
            constant1 = Long.parseLong(internalString);

            // Mixes the parsed number with the clock. The remainder takes the sign of the
            // millisecond count, so it lies between 0 and one below the divisor's magnitude; for
            // example 1000 % -300 = 100. A zero divisor throws ArithmeticException, which the
            // catch below turns into the plain time.
            seed += Math.abs(constant1 + (System.currentTimeMillis()%
                    rand.nextInt()));
            // Reseeds the same Random, so the following draws depend on the mixed value rather
            // than only on the start time.
            rand.setSeed(Math.abs(seed));

            // Second stage: picks one of seventeen formulas, 0 to 16, with the same
            // abs-of-remainder step used above.
            initialSeed = Math.abs(rand.nextInt() % 17);

            //Para 17 casos diferentes, verificar na linha abaixo
            switch(initialSeed) {
                // The text DAY_OF_MONTH, MONTH, YEAR, HOUR, MINUTE, SECOND gives 521101213; it is
                // scaled by the absolute value of a random int and offset by the clock.
                case 0 :
                    StringBuffer stringBuffer3 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer3.append(Integer.toString(Calendar.SECOND));
                    internalString = stringBuffer3.toString();
                    constant1 = Long.parseLong(internalString) *
                            Math.abs(rand.nextInt()) + System.currentTimeMillis();
                    break;
                // The text here is 131121052. Java evaluates / and * left to right, so the
                // division by the absolute random long happens first; whenever that divisor
                // exceeds the text value, the quotient, and so the product, is 0.
                case 1 :
                    StringBuffer stringBuffer2 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer2.append(Integer.toString(Calendar.MONTH));
                    internalString = stringBuffer2.toString();
                    constant1 = Long.parseLong(internalString) / Math.
                            abs(rand.nextLong()) * System.currentTimeMillis();
                    break;
                // The text 113251012 is multiplied by the clock; a long product beyond the range
                // wraps around without an error.
                case 2 :
                    StringBuffer stringBuffer1 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer1.append(Integer.toString(Calendar.MINUTE));
                    internalString = stringBuffer1.toString();
                    constant1 = Long.parseLong(internalString) *
                            System.currentTimeMillis();
                    break;
                // The text is 251131012; going left to right, the product with the clock is formed
                // before the division by the absolute random int.
                case 3 :
                    StringBuffer stringBuffer4 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer4.append(Integer.toString(Calendar.MINUTE));
                    internalString = stringBuffer4.toString();
                    constant1 = Long.parseLong(internalString) *
                            System.currentTimeMillis() / Math.abs(rand.nextInt());
                    break;
                // The text is 521311012; the absolute random long is divided by it first, and that
                // quotient is then multiplied by the clock.
                case 4 :
                    StringBuffer stringBuffer11 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer11.append(Integer.toString(Calendar.MINUTE));
                    internalString = stringBuffer11.toString();
                    constant1 = Math.abs(rand.nextLong()) / Long.parseLong(
                            internalString) * System.currentTimeMillis();
                    break;
                // Uses no text: the absolute random long is reduced modulo the clock, then modulo
                // the absolute random int.
                case 5 :


                    constant1 = Math.abs(rand.nextLong()) %
                            System.currentTimeMillis() %
                            Math.abs(rand.nextInt());
                    break;
                // The text is 521011213; division binds tighter than +, so only the random long is
                // divided by the clock before the text value is added.
                case 6 :
                    StringBuffer stringBuffer6 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer6.append(Integer.toString(Calendar.SECOND));
                    internalString = stringBuffer6.toString();
                    constant1 = Long.parseLong(internalString) +
                            Math.abs(rand.nextLong()) /
                            System.currentTimeMillis();
                    break;
                // The text is 131210521; the parentheses make the divisor the sum of the text
                // value and the clock, and the absolute random long is divided by that sum.
                case 7 :
                    StringBuffer stringBuffer12 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer12.append(Integer.toString(Calendar.YEAR));
                    internalString = stringBuffer12.toString();
                    constant1 = Math.abs(rand.nextLong()) / (Long.parseLong(
                            internalString) + System.currentTimeMillis());
                    break;
                // The clock plus the absolute random long; the sum may overflow into a negative
                // long.
                case 8 :
                    constant1 = (System.currentTimeMillis() +
                            Math.abs(rand.nextLong()));
                    break;
                // The text 521101312 minus the absolute random long; the outer abs drops the sign
                // of that difference.
                case 9 :
                    StringBuffer stringBuffer5 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer5.append(Integer.toString(Calendar.MINUTE));
                    internalString = stringBuffer5.toString();
                    constant1 = Math.abs(Long.parseLong(internalString) -
                            Math.abs(rand.nextLong()));
                    break;
                // Division and % share one precedence level and run left to right: the random long
                // is divided by the clock, then reduced by the absolute random int.
                case 10 :
                    constant1 = Math.abs(rand.nextLong()) / System.
                            currentTimeMillis() % Math.abs(rand.nextInt());
                    break;
                // % binds tighter than +, so the remainder is taken before a second, separate
                // random int is added.
                case 11 :
                    constant1 = Math.abs(rand.nextLong()) %
                            Math.abs(rand.nextInt()) +
                            Math.abs(rand.nextInt());
                    break;
                // Three more random ints are drawn in order, two as successive moduli and one
                // subtracted; the abs of that result is then shifted by the clock.
                case 12 :
                    constant1 = Math.abs(Math.abs(rand.nextLong()) %
                            Math.abs(rand.nextInt()) %
                            Math.abs(rand.nextInt()) -
                            Math.abs(rand.nextInt())) + System.
                            currentTimeMillis();
                    break;
                // The text 521101213 is multiplied by the absolute random int, divided by the
                // clock, then negated; Random takes any long as a seed, negative included.
                case 13 :
                    StringBuffer stringBuffer9 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer9.append(Integer.toString(Calendar.SECOND));

                    internalString = stringBuffer9.toString();
                    constant1 = Long.parseLong(internalString) *
                            Math.abs(rand.nextInt()) /
                            System.currentTimeMillis() * -1;
                    break;
                // The text is 511012132; the random long is divided by it, scaled by the clock and
                // negated, each step left to right.
                case 14 :
                    StringBuffer stringBuffer10 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer10.append(Integer.toString(Calendar.MONTH));

                    internalString = stringBuffer10.toString();
                    constant1 = Math.abs(rand.nextLong()) /
                            Long.parseLong(internalString) *
                            System.currentTimeMillis() * -1;
                    break;
                // The text is 131251021; the random long's quotient by it is reduced modulo the
                // clock and then negated.
                case 15 :
                    StringBuffer stringBuffer13 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.MINUTE));
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer13.append(Integer.toString(Calendar.YEAR));

                    internalString = stringBuffer13.toString();
                    constant1 = Math.abs(rand.nextLong()) /
                            Long.parseLong(internalString) %
                            System.currentTimeMillis() * -1;
                    break;
                // The divisor is the absolute product of a random long and a random int. The
                // multiplication can wrap, and a zero product throws, which makes the catch fall
                // back to the clock.
                case 16 :

                    constant1 = System.currentTimeMillis() % Math.abs(rand.
                            nextLong() * rand.nextInt());
                    break;
                 default :
                    StringBuffer stringBuffer7 = new StringBuffer();
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.DAY_OF_MONTH));
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.MONTH));
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.SECOND));
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.YEAR));
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.HOUR));
                    Calendar.getInstance();
                    stringBuffer7.append(Integer.toString(Calendar.MINUTE));
                    internalString = stringBuffer7.toString();
                    constant1 = Long.parseLong(internalString) %
                            Math.abs(rand.nextLong()) *
                            System.currentTimeMillis();
            }
            // getNextSlot uses this value directly as a Random seed; the second Random only feeds
            // this value and is not returned.
            return constant1;
        }

        catch (Exception exception) {
            // Any failure above, such as a zero divisor in / or %, falls back to the current time
            // in milliseconds as the seed.
            return System.currentTimeMillis();
        }

        finally {
            try {
                if(rand != null) {
                    rand = null;
                }
            }

            catch (Exception exception1) {
            }
        }
    }

    /**
     * Gera um número entre 0 e 5(inclusos)
     * @return o número entre 0 e 5 representando os slots do jogo.
     */
    private int getNextSlot(){
        // Each call builds a new Random from a fresh generateSeed value and takes one int from it;
        // abs plus the remainder by 6 maps it onto the slots 0 to 5 that run() checks against the
        // opponent and the cursor.
        return Math.abs((new Random(generateSeed()).nextInt()))%6;
    }
    
}
