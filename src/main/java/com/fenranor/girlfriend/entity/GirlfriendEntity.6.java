package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.util.ModChat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
	private long loyalBondCooldownEndMillis = 0L;
	private long reassuringVoiceCooldownEndMillis = 0L;
	private long protectiveRageCooldownEndMillis = 0L;
	private long trueCompanionCooldownEndMillis = 0L;
	private int calmPresenceTicks = 0;
	private final Map<UUID, Long> protectiveRageRecentAttackers = new HashMap<>();
	private long monsterRemedyCooldownEndMillis = 0L;
	private int monsterRemedyImpactTicks = 0;
	@Nullable
	private Vec3 monsterRemedyImpactPos = null;
	private int monsterRemedyBraveryTicks = 0;
	private final Map<UUID, Boolean> adventureDeepCaveActive = new HashMap<>();
	private final Map<UUID, Vec3> adventureTravelingLastPos = new HashMap<>();
	private final Map<UUID, Double> adventureTravelingSprintDistance = new HashMap<>();
	private final Map<UUID, Boolean> adventureTravelingPaceActive = new HashMap<>();
	private final Map<UUID, Vec3> adventureExplorerLastPos = new HashMap<>();
	private final Map<UUID, Double> adventureExplorerClimbDistance = new HashMap<>();
	private final Map<UUID, Boolean> adventureExplorerStepActive = new HashMap<>();

	public String getTalentDescription(String branch, int talentNumber) {
		return switch (normalizeTalentBranch(branch)) {
			case "companionship" -> switch (talentNumber) {
				case 1 -> "When you are hurt within 10 blocks of your Partner, she grants you Regeneration I for 6 seconds. Cooldown: 45 seconds.";
				case 2 -> "When you stay within 10 blocks of your Partner, harmful effects on you expire slightly faster.";
				case 3 -> "When your Partner is nearby, short falls hurt you slightly less.";
				case 4 -> "When your health drops low near your Partner, she grants you Absorption I for a short time. Cooldown: 2 minutes.";
				case 5 -> "When multiple different mobs attack you near your Partner, she grants you Strength II for 30 seconds. Cooldown: 10 minutes.";
				case 6 -> "When you fall to 1 heart near your Partner, she restores you to full health by sacrificing 50% of her health. Requires your Partner to be at full health. Cooldown: 30 minutes.";
				default -> "";
			};
			case "support" -> switch (talentNumber) {
				case 1 -> "Your Partner occasionally brings you a small support item when you are nearby. Rare rewards are possible. Cooldown: 10 minutes.";
				case 2 -> "Your Partner occasionally throws you a helpful splash potion when you are nearby. Cooldown: 5 minutes.";
				case 3 -> "When you stay near your Partner, your hunger drains 25% slower.";
				case 4 -> "When you kill a hostile mob near your Partner, it has a 30% chance to drop extra loot.";
				case 5 -> "When you mine ores near your Partner, they have a 20% chance to drop extra resources.";
				case 6 -> "When you eat near your Partner, your natural healing is twice as fast for a short time.";
				default -> "";
			};
			case "adventure" -> switch (talentNumber) {
				case 1 -> "When your Partner is following you during a journey, you gain Speed I while she stays nearby.";
				case 2 -> "When exploring natural terrain with your Partner, you can move and jump through rough ground more easily.";
				case 3 -> "When crossing water with your Partner nearby, you swim faster and breathe longer.";
				case 4 -> "When you open unexplored adventure containers with your Partner nearby, there is a small chance to find extra treasure.";
				case 5 -> "Your Partner throws a special splash potion at nearby hostile mobs. It only harms enemies and cannot heal you. Cooldown: 60 seconds.";
				case 6 -> "When you explore below Y -1 with your Partner nearby, you gain Night Vision until you return above Y 1.";
				default -> "";
			};
			default -> "";
		};
	}

	private String normalizeTalentBranch(String branch) {
		if (branch == null) {
			return "";
		}
		String b = branch.trim().toLowerCase();
		if (b.equals("companion") || b.equals("companionship") || b.equals("love")) {
			return "companionship";
		}
		if (b.equals("support") || b.equals("heal") || b.equals("healing")) {
			return "support";
		}
		if (b.equals("adventure") || b.equals("aventura") || b.equals("explore")) {
			return "adventure";
		}
		return "";
	}

	public boolean unlockTalent(String branch, int talentNumber, @Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		if (!canUseTalentSystem()) {
			if (player != null) {
				ModChat.system(player, "Talent tree requires an active Partner relationship.");
			}
			return false;
		}
		String safeBranch = normalizeTalentBranch(branch);
		if (safeBranch.isBlank() || talentNumber < 1 || talentNumber > 6) {
			if (player != null) {
				ModChat.system(player, "Invalid talent. Use companionship/support/adventure and 1-6.");
			}
			return false;
		}
		if (hasTalentUnlocked(safeBranch, talentNumber)) {
			return false;
		}
		if (getTalentPoints() <= 0) {
			if (player != null) {
				ModChat.system(player, "You need 1 Talent Point to unlock a talent.");
			}
			return false;
		}
		if (!hasTalentPrerequisite(safeBranch, talentNumber)) {
			if (player != null) {
				ModChat.system(player, "This talent is locked. Unlock the connected talent first.");
			}
			return false;
		}

		int bit = 1 << (talentNumber - 1);
		setTalentBranchMask(safeBranch, getTalentBranchMask(safeBranch) | bit);
		setTalentPoints(getTalentPoints() - 1);
		return true;
	}

	public boolean debugResetTalents(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		setTalentBranchMask("companionship", 0);
		setTalentBranchMask("support", 0);
		setTalentBranchMask("adventure", 0);
		if (player != null) {
			ModChat.system(player, "All unlocked talents reset. Talent Points were not changed.");
		}
		return true;
	}

	public boolean debugUnlockAllTalents(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		setTalentBranchMask("companionship", 63);
		setTalentBranchMask("support", 63);
		setTalentBranchMask("adventure", 63);
		if (player != null) {
			ModChat.system(player, "All 18 talents unlocked for testing.");
		}
		return true;
	}

	public void sendTalentUnlockDebug(@Nullable Player player) {
		if (player == null) {
			return;
		}
		ModChat.system(player, "Talent Unlocks: " + getUnlockedTalentCount() + "/18, Points " + getTalentPoints() + ".");
		ModChat.system(player, "Companionship mask: " + getTalentBranchMask("companionship")
				+ ", Support mask: " + getTalentBranchMask("support")
				+ ", Adventure mask: " + getTalentBranchMask("adventure") + ".");
	}

	public boolean debugResetCompanionshipTalentCooldowns(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		loyalBondCooldownEndMillis = 0L;
		reassuringVoiceCooldownEndMillis = 0L;
		protectiveRageCooldownEndMillis = 0L;
		trueCompanionCooldownEndMillis = 0L;
		protectiveRageRecentAttackers.clear();
		resetSupportTalentEffectState();
		resetAdventureTalentEffectState();
		if (player != null) {
			ModChat.system(player, "Talent effect cooldowns reset.");
		}
		return true;
	}

	private boolean hasActiveCompanionshipTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("companionship", talentNumber);
	}

	private boolean isOwnedPlayerNearForCompanionship(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= 10.0D * 10.0D;
	}

	private boolean isCooldownReady(long cooldownEndMillis) {
		return cooldownEndMillis <= 0L || System.currentTimeMillis() >= cooldownEndMillis;
	}

	private void spawnTalentHeartFeedback() {
		if (level() instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(ParticleTypes.HEART,
					getX(), getY() + 1.35D, getZ(),
					4, 0.25D, 0.25D, 0.25D, 0.01D);
		}
	}

	private boolean isFallDamageSource(DamageSource source) {
		return source != null && "fall".equals(source.getMsgId());
	}

	public float modifyIncomingCompanionshipTalentDamage(ServerPlayer player, DamageSource source, float damage) {
		if (level().isClientSide()
				|| damage <= 0.0F
				|| !isOwnedPlayerNearForCompanionship(player)) {
			return damage;
		}

		float newDamage = damage;
		if (hasActiveCompanionshipTalent(3) && isFallDamageSource(source) && damage < player.getHealth()) {
			newDamage = Math.max(0.0F, damage * 0.80F);
		}

		if (hasActiveCompanionshipTalent(6)
				&& isCooldownReady(trueCompanionCooldownEndMillis)) {
			float projectedHealth = player.getHealth() - newDamage;
			float partnerMax = getMaxHealth();
			boolean partnerFullHealth = getHealth() >= partnerMax - 0.01F;
			if (projectedHealth <= 2.0F && partnerFullHealth) {
				trueCompanionCooldownEndMillis = System.currentTimeMillis() + 30L * 60L * 1000L;
				float sacrifice = Math.max(1.0F, getHealth() * 0.50F);
				setHealth(Math.max(1.0F, getHealth() - sacrifice));
				player.setHealth(player.getMaxHealth());
				spawnTalentHeartFeedback();
				return 0.0F;
			}
		}

		return newDamage;
	}

	public void onOwnerDamagedForCompanionshipTalents(ServerPlayer player, DamageSource source, float damageTaken) {
		if (level().isClientSide()
				|| damageTaken <= 0.0F
				|| !isOwnedPlayerNearForCompanionship(player)) {
			return;
		}

		long now = System.currentTimeMillis();
		if (hasActiveCompanionshipTalent(1) && isCooldownReady(loyalBondCooldownEndMillis)) {
			loyalBondCooldownEndMillis = now + 45L * 1000L;
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 6, 0, false, true, true));
			spawnTalentHeartFeedback();
		}

		if (hasActiveCompanionshipTalent(4)
				&& player.getHealth() <= 8.0F
				&& isCooldownReady(reassuringVoiceCooldownEndMillis)) {
			reassuringVoiceCooldownEndMillis = now + 120L * 1000L;
			player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 12, 0, false, true, true));
			spawnTalentHeartFeedback();
		}

		if (hasActiveCompanionshipTalent(5)
				&& isCooldownReady(protectiveRageCooldownEndMillis)) {
			Entity attacker = source != null ? source.getEntity() : null;
			if (attacker instanceof Mob && attacker.isAlive()) {
				protectiveRageRecentAttackers.entrySet().removeIf(entry -> now - entry.getValue() > 8000L);
				protectiveRageRecentAttackers.put(attacker.getUUID(), now);
				if (protectiveRageRecentAttackers.size() >= 3) {
					protectiveRageCooldownEndMillis = now + 10L * 60L * 1000L;
					protectiveRageRecentAttackers.clear();
					player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20 * 30, 1, false, true, true));
					spawnTalentHeartFeedback();
				}
			}
		}
	}

	private void tickCompanionshipTalentEffects() {
		if (level().isClientSide()) {
			return;
		}

		if (!hasActiveCompanionshipTalent(2)) {
			return;
		}

		Player owner = getOwner();
		if (!isOwnedPlayerNearForCompanionship(owner)) {
			return;
		}

		if (calmPresenceTicks++ < 40) {
			return;
		}
		calmPresenceTicks = 0;
		reduceOneHarmfulEffectDuration(owner, 10);
	}

	private void reduceOneHarmfulEffectDuration(Player player, int extraTicks) {
		if (player == null || extraTicks <= 0) {
			return;
		}
		List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
		for (MobEffectInstance effect : effects) {
			if (effect == null || effect.getEffect().value().isBeneficial()) {
				continue;
			}
			int currentDuration = effect.getDuration();
			if (currentDuration <= 0) {
				continue;
			}
			if (currentDuration <= extraTicks + 5) {
				player.removeEffect(effect.getEffect());
			} else {
				player.removeEffect(effect.getEffect());
				player.addEffect(new MobEffectInstance(effect.getEffect(), currentDuration - extraTicks, effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));
			}
			return;
		}
	}

	private boolean hasActiveSupportTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("support", talentNumber);
	}

	private boolean isOwnedPlayerNearForSupport(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= 10.0D * 10.0D;
	}

	private boolean hasActiveAdventureTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("adventure", talentNumber);
	}

	private boolean isOwnedPlayerNearForAdventure(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= 10.0D * 10.0D;
	}

	private void tickAdventureTalentEffects() {
		if (level().isClientSide()) {
			return;
		}
		Player owner = getOwner();
		if (!(owner instanceof ServerPlayer serverPlayer)) {
			adventureDeepCaveActive.clear();
			adventureTravelingLastPos.clear();
			adventureTravelingSprintDistance.clear();
			adventureTravelingPaceActive.clear();
			adventureExplorerLastPos.clear();
			adventureExplorerClimbDistance.clear();
			adventureExplorerStepActive.clear();
			monsterRemedyImpactTicks = 0;
			monsterRemedyImpactPos = null;
			monsterRemedyBraveryTicks = 0;
			return;
		}

		tickMonsterRemedyImpact();
		if (monsterRemedyBraveryTicks > 0) {
			monsterRemedyBraveryTicks--;
		}
		boolean validNear = isOwnedPlayerNearForAdventure(serverPlayer);
		boolean followingJourney = validNear && isFollowingOwnerMode();
		tickAdventureTravelingPace(serverPlayer, followingJourney);
		tickAdventureExplorersStep(serverPlayer, followingJourney);

		if (hasActiveAdventureTalent(3) && validNear
				&& (serverPlayer.isInWater() || serverPlayer.isUnderWater())) {
			applyAdventureEffect(serverPlayer, MobEffects.WATER_BREATHING, 100, 0);
			applyAdventureEffect(serverPlayer, MobEffects.DOLPHINS_GRACE, 100, 0);
		}

		if (hasActiveAdventureTalent(5) && validNear
				&& isCooldownReady(monsterRemedyCooldownEndMillis)) {
			Monster target = findMonsterRemedyTarget(serverPlayer);
			if (target != null) {
				monsterRemedyBraveryTicks = 45;
				throwMonsterRemedyPotion(target);
				monsterRemedyImpactPos = target.position().add(0.0D, Math.max(0.4D, target.getBbHeight() * 0.5D), 0.0D);
				monsterRemedyImpactTicks = 12;
				monsterRemedyCooldownEndMillis = System.currentTimeMillis() + 60L * 1000L;
			}
		}

		if (hasActiveAdventureTalent(6) && validNear && serverPlayer.getY() <= -1.0D) {
			adventureDeepCaveActive.put(serverPlayer.getUUID(), true);
			applyAdventureEffect(serverPlayer, MobEffects.NIGHT_VISION, 240, 0);
		} else if (serverPlayer.getY() >= 1.0D || !validNear || !hasActiveAdventureTalent(6)) {
			adventureDeepCaveActive.remove(serverPlayer.getUUID());
		} else if (adventureDeepCaveActive.getOrDefault(serverPlayer.getUUID(), false)) {
			applyAdventureEffect(serverPlayer, MobEffects.NIGHT_VISION, 240, 0);
		}
	}

	private void applyAdventureEffect(ServerPlayer player, Holder<MobEffect> effect, int durationTicks, int amplifier) {
		MobEffectInstance current = player.getEffect(effect);
		if (current == null || current.getDuration() < durationTicks / 2 || current.getAmplifier() < amplifier) {
			player.addEffect(new MobEffectInstance(effect, durationTicks, amplifier, true, false, true));
		}
	}

	/** Grants Speed I after 50 blocks of sprinting while she follows; progress resets when the sprint stops. */
	private void tickAdventureTravelingPace(ServerPlayer player, boolean followingJourney) {
		UUID id = player.getUUID();
		boolean active = adventureTravelingPaceActive.getOrDefault(id, false);
		boolean canTrack = hasActiveAdventureTalent(1)
				&& followingJourney
				&& player.isSprinting()
				&& !player.getAbilities().flying
				&& !player.isPassenger();
		if (!canTrack) {
			resetAdventureTravelingPace(id);
			return;
		}
		if (!active && player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
			resetAdventureTravelingPace(id);
			return;
		}
		Vec3 current = player.position();
		Vec3 last = adventureTravelingLastPos.put(id, current);
		if (last == null) {
			return;
		}
		double dx = current.x - last.x;
		double dz = current.z - last.z;
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal < 0.01D) {
			resetAdventureTravelingPace(id);
			return;
		}
		double total = adventureTravelingSprintDistance.getOrDefault(id, 0.0D) + horizontal;
		adventureTravelingSprintDistance.put(id, total);
		if (active || total >= 50.0D) {
			adventureTravelingPaceActive.put(id, true);
			applyAdventureEffect(player, MobEffects.MOVEMENT_SPEED, 40, 0);
			applyAdventurePartnerSpeed(player);
		}
	}

	/** Grants Jump Boost after climbing 20 blocks on natural terrain; progress resets when standing still or leaving it. */
	private void tickAdventureExplorersStep(ServerPlayer player, boolean followingJourney) {
		UUID id = player.getUUID();
		boolean active = adventureExplorerStepActive.getOrDefault(id, false);
		boolean canTrack = hasActiveAdventureTalent(2)
				&& followingJourney
				&& isAdventureNaturalTerrain(player.blockPosition().below())
				&& !player.getAbilities().flying
				&& !player.isPassenger();
		if (!canTrack) {
			resetAdventureExplorersStep(id);
			return;
		}
		if (!active && player.hasEffect(MobEffects.JUMP)) {
			resetAdventureExplorersStep(id);
			return;
		}
		Vec3 current = player.position();
		Vec3 last = adventureExplorerLastPos.put(id, current);
		if (last == null) {
			return;
		}
		double movedSqr = current.distanceToSqr(last);
		if (movedSqr < 9.0E-6D) {
			resetAdventureExplorersStep(id);
			return;
		}
		double climbed = Math.max(0.0D, current.y - last.y);
		if (climbed > 0.0D) {
			double total = adventureExplorerClimbDistance.getOrDefault(id, 0.0D) + climbed;
			adventureExplorerClimbDistance.put(id, total);
		}
		if (active || adventureExplorerClimbDistance.getOrDefault(id, 0.0D) >= 20.0D) {
			adventureExplorerStepActive.put(id, true);
			applyAdventureEffect(player, MobEffects.JUMP, 40, 0);
		}
	}

	private void resetAdventureTravelingPace(UUID id) {
		adventureTravelingLastPos.remove(id);
		adventureTravelingSprintDistance.remove(id);
		adventureTravelingPaceActive.remove(id);
	}

	private void resetAdventureExplorersStep(UUID id) {
		adventureExplorerLastPos.remove(id);
		adventureExplorerClimbDistance.remove(id);
		adventureExplorerStepActive.remove(id);
	}
}
