public class GameSession {
}
