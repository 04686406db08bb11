# Finds the files with a given extension in a directory and its subdirectories.
package findFiles;

use strict;
use File::Find ();

# find(dir, extension) returns the paths of the files, sorted
sub find {
	my ($dir, $ext) = @_;
	my @found;
	File::Find::find({ no_chdir => 1, wanted => sub {
		push @found, $File::Find::name if -f $File::Find::name && $File::Find::name =~ /\Q$ext\E$/;
	} }, $dir);
	return sort @found;
}

1;
