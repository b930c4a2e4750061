/** Owner of an ObjectProperties record (ObjectProperties.owner); no member of it is used yet. */
final class ConditionState
{
}
