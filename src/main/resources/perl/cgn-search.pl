#!/usr/bin/perl
# Content search in the search files (.sea) of a CGN corpus.
#
# Usage: perl cgn-search.pl [-s] -cp <corpus root>
#   -s    the search files are read from standard input, after the query;
#         without it all .sea files under the corpus root are searched
#
# Input: the query, "QUERY", one line per constraint
#   nr TAB tier TAB lower TAB upper TAB unit TAB regex TAB exact TAB pattern
# and "END"; then (with -s) one search file a line, a path that may end in
# ";CODE" to search only the utterances of that speaker, and "READY".
# Constraint 0 may match any word; constraint k must match at a distance from
# lower to upper from the match of constraint k-1: in words of the same
# utterance (unit w) or in utterances (unit s). regex 1: the pattern is a perl
# regular expression; exact 1: it must match a whole word. Case is ignored.
#
# A search file holds utterances: a line "UTT <id> <speaker>", followed by one
# line per tier, "<TIER> <word> <word> ...", the words of the tiers in step.
#
# Output: "#PROGRESS f" after each file, one line per hit
#   path TAB utterance id TAB speaker TAB word numbers (from 1, one per
#   constraint, separated by commas) TAB the ORT words, the hit words in [ ]
# "#ERROR message", and "#PROGRESS 1.0" when the search is finished.

use strict;
use FindBin;
use lib $FindBin::Bin;
use findFiles;

$| = 1;

my ($subset, $corpusRoot) = (0, '');
while (@ARGV) {
	my $arg = shift @ARGV;
	if ($arg eq '-s') {
		$subset = 1;
	} elsif ($arg eq '-cp') {
		# the rest, as a root may hold blanks
		$corpusRoot = join(' ', @ARGV);
		last;
	}
}

my @constraints;
while (my $line = <STDIN>) {
	$line =~ s/[\r\n]+$//;
	last if $line eq 'END';
	next if $line eq 'QUERY' || $line eq '';
	my ($nr, $tier, $lower, $upper, $unit, $regex, $exact, $pattern) = split(/\t/, $line, 8);
	my $re = $regex ? $pattern : quotemeta($pattern);
	$re = eval { $exact ? qr/^(?:$re)$/i : qr/$re/i };
	if (!defined $re) {
		print "#ERROR wrong regular expression: $pattern\n#PROGRESS 1.0\n";
		exit 1;
	}
	push @constraints, { tier => $tier, lower => $lower, upper => $upper, unit => $unit, re => $re };
}

my @files;
if ($subset) {
	while (my $line = <STDIN>) {
		$line =~ s/[\r\n]+$//;
		last if $line eq 'READY';
		push @files, $line if $line ne '';
	}
} else {
	@files = findFiles::find($corpusRoot, '.sea');
}

for my $i (0 .. $#files) {
	my ($file, $code) = split(/;/, $files[$i], 2);
	searchFile($file, $code) if @constraints;
	printf("#PROGRESS %.6f\n", ($i + 1) / @files) if $i < $#files;
}
print "#PROGRESS 1.0\n";

sub readUtterances {
	my ($file) = @_;
	my (@utterances, $utterance);
	if (!open(SEA, '<', $file)) {
		print "#ERROR cannot open $file\n";
		return ();
	}
	while (my $line = <SEA>) {
		$line =~ s/[\r\n]+$//;
		my ($key, @words) = split(/\s+/, $line);
		next unless defined $key;
		if ($key eq 'UTT') {
			$utterance = { id => $words[0], speaker => $words[1] };
			push @utterances, $utterance;
		} elsif ($utterance) {
			$utterance->{$key} = \@words;
		}
	}
	close(SEA);
	return @utterances;
}

sub isSpeaker {
	my ($utterance, $code) = @_;
	return !defined($code) || uc($utterance->{speaker}) eq uc($code);
}

sub searchFile {
	my ($file, $code) = @_;
	my @utterances = readUtterances($file);
	for my $s (0 .. $#utterances) {
		next unless isSpeaker($utterances[$s], $code);
		my $words = $utterances[$s]{$constraints[0]{tier}} || [];
		for my $w (0 .. $#$words) {
			next unless $words->[$w] =~ $constraints[0]{re};
			my $rest = match(\@utterances, $code, 1, $s, $w);
			printHit($file, $utterances[$s], [[$s, $w], @$rest]) if $rest;
		}
	}
}

# Returns the matches [utterance, word] of constraints k and after, given the
# match (s, w) of constraint k-1, or undef.
sub match {
	my ($utterances, $code, $k, $s, $w) = @_;
	return [] if $k > $#constraints;
	my $c = $constraints[$k];
	my @candidates;
	for my $d ($c->{lower} .. $c->{upper}) {
		if ($c->{unit} eq 'w') {
			push @candidates, [$s, $w + $d] if $w + $d >= 0;
		} elsif ($s + $d >= 0 && $s + $d <= $#$utterances && isSpeaker($utterances->[$s + $d], $code)) {
			my $words = $utterances->[$s + $d]{$c->{tier}} || [];
			push @candidates, map { [$s + $d, $_] } (0 .. $#$words);
		}
	}
	for my $candidate (@candidates) {
		my ($ns, $nw) = @$candidate;
		my $word = $utterances->[$ns]{$c->{tier}}[$nw];
		next unless defined $word && $word =~ $c->{re};
		my $rest = match($utterances, $code, $k + 1, $ns, $nw);
		return [$candidate, @$rest] if $rest;
	}
	return undef;
}

sub printHit {
	my ($file, $utterance, $hit) = @_;
	my @words = @{$utterance->{ORT} || []};
	my %marked;
	for my $h (@$hit) {
		next if $h->[0] != $hit->[0][0] || $marked{$h->[1]}++;
		$words[$h->[1]] = '[' . $words[$h->[1]] . ']';
	}
	print join("\t", $file, $utterance->{id}, $utterance->{speaker},
		join(',', map { $_->[1] + 1 } @$hit), join(' ', @words)), "\n";
}
