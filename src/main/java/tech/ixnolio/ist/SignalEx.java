package tech.ixnolio.ist;

import sun.misc.Signal;

/**
 * 信号监听机
 */
public class SignalEx {

   /**
    * One handler serves every signal installed on this instance.
    */
   private final Handler handler;

   public static interface Handler {
      void proc(SignalType signal);
   }

   /**
    * 信号表
    */
   public enum SignalType {

      /**
       * 1 HUP Hangup (POSIX)
       */
      HUP(1, "Hangup (POSIX)"),
      /**
       * 2 INT Terminal interrupt (ANSI)
       */
      INT(2, "Terminal interrupt (ANSI)"),
      /**
       * 3 QUIT Terminal quit (POSIX)
       */
      QUIT(3, "Terminal quit (POSIX)"),
      /**
       * 4 ILL Illegal instruction (ANSI)
       */
      ILL(4, "Illegal instruction (ANSI)"),
      /**
       * 5 TRAP Trace trap (POSIX)
       */
      TRAP(5, "Trace trap (POSIX)"),
      /**
       * 6 IOT IOT Trap (4.2 BSD)
       */
      IOT(6, "IOT Trap (4.2 BSD)"),
      /**
       * 7 BUS BUS error (4.2 BSD)
       */
      BUS(7, "BUS error (4.2 BSD)"),
      /**
       * 8 FPE Floating point exception (ANSI)
       */
      FPE(8, "Floating point exception (ANSI)"),
      /**
       * 9 KILL Kill(can't be caught or ignored) (POSIX)
       */
      KILL(9, "Kill(can't be caught or ignored) (POSIX)"),
      /**
       * 10 USR1 User defined signal 1 (POSIX)
       */
      USR1(10, "User defined nal 1 (POSIX)"),
      /**
       * 11 SEGV Invalid memory segment access (ANSI)
       */
      SEGV(11, "Invalid memory segment access (ANSI)"),
      /**
       * 12 USR2 User defined signal 2 (POSIX)
       */
      USR2(12, "User defined nal 2 (POSIX)"),
      /**
       * 13 PIPE Write on a pipe with no reader, Broken pipe (POSIX)
       */
      PIPE(13, "Write on a pipe with no reader, Broken pipe (POSIX)"),
      /**
       * 14 ALRM Alarm clock (POSIX)
       */
      ALRM(14, "Alarm clock (POSIX)"),
      /**
       * 15 TERM Termination (ANSI)
       */
      TERM(15, "Termination (ANSI)"),
      /**
       * 16 STKFLT Stack fault
       */
      STKFLT(16, "Stack fault"),
      /**
       * 17 CHLD Child process has stopped or exited, changed (POSIX)
       */
      CHLD(17, "Child process has stopped or exited, changed (POSIX)"),
      /**
       * 18 CONT Continue executing, if stopped (POSIX)
       */
      CONT(18, "Continue executing, if stopped (POSIX)"),
      /**
       * 19 STOP Stop executing(can't be caught or ignored) (POSIX)
       */
      STOP(19, "Stop executing(can't be caught or ignored) (POSIX)"),
      /**
       * 20 TSTP Terminal stop signal (POSIX)
       */
      TSTP(20, "Terminal stop nal (POSIX)"),
      /**
       * 21 TTIN Background process trying to read, from TTY (POSIX)
       */
      TTIN(21, "Background process trying to read, from TTY (POSIX)"),
      /**
       * 22 TTOU Background process trying to write, to TTY (POSIX)
       */
      TTOU(22, "Background process trying to write, to TTY (POSIX)"),
      /**
       * 23 URG Urgent condition on socket (4.2 BSD)
       */
      URG(23, "Urgent condition on socket (4.2 BSD)"),
      /**
       * 24 XCPU CPU limit exceeded (4.2 BSD)
       */
      XCPU(24, "CPU limit exceeded (4.2 BSD)"),
      /**
       * 25 XFSZ File size limit exceeded (4.2 BSD)
       */
      XFSZ(25, "File size limit exceeded (4.2 BSD)"),
      /**
       * 26 VTALRM Virtual alarm clock (4.2 BSD)
       */
      VTALRM(26, "Virtual alarm clock (4.2 BSD)"),
      /**
       * 27 PROF Profiling alarm clock (4.2 BSD)
       */
      PROF(27, "Profiling alarm clock (4.2 BSD)"),
      /**
       * 28 WINCH Window size change (4.3 BSD, Sun)
       */
      WINCH(28, "Window size change (4.3 BSD, Sun)"),
      /**
       * 29 IO I/O now possible (4.2 BSD)
       */
      IO(29, "I/O now possible (4.2 BSD)"),

      /**
       * 0 ABRT WINDOWS
       */
      ABRT(0, "WINDOWS"),
      /**
       * 30 PWR Power failure restart (System V)
       */
      PWR(30, "Power failure restart (System V)");

      /**
       * Only the name is used when installing; num and desc are informational.
       */
      private final int num;
      private final String desc;

      private SignalType(int num, String desc) {
         this.num = num;
         this.desc = desc;
      }

      public int getNum() {
         return num;
      }

      public String getDesc() {
         return desc;
      }
   }

   /**
    * Instances come only from init.
    */
   private SignalEx(Handler handler) {
      this.handler = handler;
   }

   public SignalEx install(SignalType signal) {
      // The enum name is passed as the platform signal name, for example TERM for SIGTERM, and the
      // received name is mapped back with valueOf. Calls chain, as in
      // init(h).install(SignalType.TERM).install(SignalType.INT). KILL and STOP cannot be caught,
      // as their descriptions state.
      Signal.handle(new Signal(signal.name()), e -> handler.proc(SignalType.valueOf(e.getName().toUpperCase())));
      return this;
   }

   public static SignalEx init(Handler handler) {
      return new SignalEx(handler);
   }

}
